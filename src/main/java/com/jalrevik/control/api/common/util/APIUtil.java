package com.jalrevik.control.api.common.util;

import com.jalrevik.control.api.common.ResourceHandler;
import com.jalrevik.control.api.common.type.Device;
import com.jalrevik.control.api.common.type.ErrorCode;
import com.jalrevik.control.api.common.type.PagingResponse;
import com.jalrevik.control.api.common.type.Service;
import com.jalrevik.control.api.common.type.TypeFactory;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Dictionary;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Common Utility Class for this bundle
 */
public class APIUtil
{
    /** constant value of "+" */
    static final String PLUS_SIGN = "+";

    /**
     * Check to see if the string supplied is a number
     * 
     * @param inString The string to check
     * @return True if the string is a number, false if not or if there is no number
     */
    public static boolean isNumber(final String inString)
    {
        // The pattern uses \d*, so it would match "" too, but hasValue rejects empty input first.
        // A leading sign or a decimal point makes the string count as not a number.
        return hasValue(inString) ? Pattern.matches("^\\d*$", inString) : false;
    }

    /**
     * Check to see if a value has anything contained within it.
     * 
     * @param inString The string to check
     * @return True if the string has a value, false if not
     */
    public static boolean hasValue(final String inString)
    {
        return inString != null && inString.length() != 0;
    }

    /**
     * Utility to print stack traces.
     * 
     * @param t the exception to print
     * @return the exception stack trace as a string
     */
    public static String getStackTraceAsString(final Throwable t)
    {
        Writer result = new StringWriter();
        PrintWriter printWriter = new PrintWriter(result);
        t.printStackTrace(printWriter);
        Throwable cause = t.getCause();
        while (cause != null)
        {
            cause.printStackTrace(printWriter);
            // Stops when a cause names itself as its own cause. A longer cycle would keep looping.
            // Each cause's printStackTrace already prints its own nested causes, so deeper causes
            // appear more than once.
            if (!cause.equals(cause.getCause()))
            {
                cause = cause.getCause();
            }
            else
            {
                cause = null;
            }
        }
        return result.toString();
    }

    /**
     * Check to see if device has a service with the given id.
     * 
     * @param device the device to check
     * @param serviceId the id of the service to look for
     * @return true if service found in device, false if not
     */
    public static boolean doesDeviceContainService(final Device device, final String serviceId)
    {
        boolean hasService = false;
        if (device != null && serviceId != null)
        {
            List<Service> services = device.getServices();
            if (services != null)
            {
                for (Service service : services)
                {
                    if (service != null && service.getId() != null && service.getId().equals(serviceId))
                    {
                        hasService = true;
                        break;
                    }
                }
            }
        }
        return hasService;
    }

    /**
     * Utility method to create a paging response.
     * 
     * @param currentOffset The current offset of the response
     * @param lastRecordReturned The last record returned by the response
     * @param maxNumberOfItems the maximum number of items to include in the return
     * @param pageSize The size of the page, this will normally equal maxNumberOfItemsToReturn
     * @return A filled out paging response
     */
    public static PagingResponse getPagingResponse(final long currentOffset, final long lastRecordReturned,
            final long maxNumberOfItems, final long pageSize)
    {
        PagingResponse resp = (PagingResponse)TypeFactory.getInstance(PagingResponse.class);
        resp.setCurrentOffset(currentOffset);
        resp.setLastRecordReturned(lastRecordReturned);
        resp.setMaxNumberOfItems(maxNumberOfItems);
        resp.setPageSize(pageSize);
        return resp;
    }

    /**
     * Utility method to check if something is a number and if it is to return the int value or -1
     */
    public static int getInt(final String number)
    {
        int result = -1;
        if (APIUtil.isNumber(number))
        {
            // Digits alone can still overflow int, so for example "99999999999" passes isNumber
            // and Integer.parseInt then throws NumberFormatException.
            result = Integer.parseInt(number);
        }
        else
        {
            // A null, empty, signed or non-digit input is logged at warn level and mapped to -1,
            // so callers cannot tell -1 from bad input.
            LogUtil.logWarn(ResourceHandler.getLog(), "Invalid number: " + number + " submitted. Defaulting to -1");
        }
        return result;
    }

    /**
     * Utility method to check if something is a long and if it is to return the long value or -1
     */
    public static long getLong(final String number)
    {
        long result = -1;
        if (APIUtil.isNumber(number))
        {
            // A digit string over 19 digits passes isNumber and Long.parseLong then throws
            // NumberFormatException.
            result = Long.parseLong(number);
        }
        else
        {
            LogUtil.logWarn(ResourceHandler.getLog(), "Invalid number: " + number + " submitted. Defaulting to -1");
        }
        return result;
    }

    /**
     * Helper method to get a long from a dictionary.
     * 
     * @param dic the dictionary to get the value from
     * @param key the key to search for
     * @return a long object or null of not found
     */
    public static Long getLong(final Dictionary<String, Object> dic, final String key)
    {
        Long returnLong = null;
        // A null dic throws NullPointerException. A missing key or a value of another type, such
        // as an Integer, gives null.
        Object result = dic.get(key);
        if (result instanceof Long)
        {
            returnLong = (Long)result;
        }
        else if (result instanceof String)
        {
            // A String value that is not a digit string comes back as -1, not null.
            returnLong = APIUtil.getLong((String)result);
        }
        return returnLong;
    }

    /**
     * Helper method to get a int from a dictionary.
     * 
     * @param dic the dictionary to get the value from
     * @param key the key to search for
     * @return a int object or null of not found
     */
    public static Integer getInteger(final Dictionary<String, Object> dic, final String key)
    {
        Integer returnInteger = null;
        Object result = dic.get(key);
        if (result instanceof Integer)
        {
            returnInteger = (Integer)result;
        }
        else if (result instanceof String)
        {
            // A String value that is not a digit string comes back as -1, not null.
            returnInteger = APIUtil.getInt((String)result);
        }
        return returnInteger;
    }

    /**
     * Helper method to get a string from a dictionary.
     * 
     * @param dic the dictionary to get the value from
     * @param key the key to search for
     * @return a string object or null of not found
     */
    public static String getString(final Dictionary<String, Object> dic, final String key)
    {
        String returnString = null;
        Object result = dic.get(key);
        if (result instanceof String)
        {
            returnString = (String)result;
        }
        return returnString;
    }

    public static Boolean getBoolean(final Dictionary<String, Object> dic, final String key)
    {
        // Defaults to false, not null, when the key is missing or the value is neither Boolean nor
        // String.
        Boolean returnValue = false;
        Object result = dic.get(key);
        if (result instanceof Boolean)
        {
            returnValue = (Boolean)result;
        }
        else if (result instanceof String)
        {
            returnValue = getBoolean((String)result);
        }
        return returnValue;
    }

    /**
     * Get the boolean value for a string, this method will return false by default
     * 
     * @param value
     * @return
     */
    public static boolean getBoolean(final String value)
    {
        boolean returnValue = false;
        if (hasValue(value))
        {
            // "1" is true and "0" is false. Any other text goes through Boolean.parseBoolean, so
            // only a case-insensitive "true" gives true.
            if (value.equals("0") || value.equals("1"))
            {
                returnValue = (value.equals("0") ? false : true);
            }
            else
            {
                returnValue = Boolean.parseBoolean(value);
            }
        }
        return returnValue;
    }

    /**
     * Get an array split from a string
     * 
     * @param value
     * @param delimiter
     * @return
     */
    public static String[] getStringArray(final String value, final String delimiter)
    {
        String[] array = null;
        // This check only filters out null, because value is already declared as a String. The
        // delimiter is a regular expression, so "." or "|" must be escaped.
        if (value instanceof String)
        {
            array = value.split(delimiter);
        }
        return array;
    }

    /**
     * Create a time string from the numSeconds, the result will be in the format:
     * hh:mm:ss
     * 
     * @param numSeconds
     * @return
     */
    public static String toTimeString(final double numSeconds)
    {
        // hours and minutes stay fractional here and are truncated by the (long) casts below. For
        // example, 249.182 gives 0.069 h, then 4.15 min, then 9.182 s, which prints as
        // "00:04:09.182".
        final double hours = numSeconds / 3600;
        final double remainder = numSeconds % 3600;
        final double minutes = remainder / 60;
        final double seconds = remainder % 60;

        final String sHours = (hours < 10 ? "0" : "") + (long)hours;
        final String sMinutes = ":" + (minutes < 10 ? "0" : "") + (long)minutes;
        // round returns a double, so a whole value prints as "9.0". The ".0" suffix is then
        // stripped below. Because of DecimalFormat rounding, 59.9996 can print as 60.
        String sSeconds = ":" + (seconds < 10 ? "0" : "") + round(seconds, 3);

        // now just check for this: 00:00:00.0
        // We don't need the .0
        if (sSeconds.endsWith(".0"))
        {
            sSeconds = sSeconds.substring(0, sSeconds.length() - 2);
        }

        return (sHours + sMinutes + sSeconds);
    }

    /**
     * Get the time value in seconds from this timeString. The timeString is expected to be in the format: hh:mm:ss
     * 
     * @param timeString
     * @return
     */
    public static double fromTimeString(final String timeString)
    {
        if (!hasValue(timeString))
        {
            throw new IllegalArgumentException("The time string must have a value e.g. 00:55:44");
        }

        String theString;
        // A leading "+" is accepted and dropped before the string is split.
        if (timeString.startsWith(PLUS_SIGN))
        {
            theString = timeString.substring(1);
        }
        else
        {
            theString = timeString;
        }

        String[] split = theString.split(":");
        if (split.length != 3)
        {
            throw new IllegalArgumentException("The format of the string must be hh:mm:ss e.g. 00:55:44");
        }

        // A field that is not a digit string becomes -1 through getLong, so for example "aa:00:00"
        // gives -3600 rather than an error.
        final double hoursAsSeconds = (getLong(split[0]) * 3600);
        final double minutesAsSeconds = (getLong(split[1]) * 60);
        double seconds = 0;
        if (split[2].indexOf('.') != -1)
        {
            // A trailing "." such as "09." leaves no second element, so secondsWithFraction[1]
            // throws ArrayIndexOutOfBoundsException.
            String[] secondsWithFraction = split[2].split("\\.");
            String fraction = "0." + secondsWithFraction[1];
            seconds = getLong(secondsWithFraction[0]) + Double.parseDouble(fraction);
        }
        else
        {
            seconds = getLong(split[2]);
        }

        return hoursAsSeconds + minutesAsSeconds + seconds;
    }

    public static double round(final double d, final int numberOfDecimals)
    {
        // Builds "#." plus one "#" per decimal, so 3 gives "#.###". The result is parsed back with
        // Double.valueOf, so the formatter uses root locale symbols with a '.' as the decimal
        // separator.
        String format = "#.";
        for (int i = 0; i < numberOfDecimals; i++)
        {
            format += "#";
        }
        DecimalFormat formatter = new DecimalFormat(format, DecimalFormatSymbols.getInstance(Locale.ROOT));
        return Double.valueOf(formatter.format(d));
    }

    public static String arrayToString(final String[] array)
    {
        StringBuffer sb = new StringBuffer("[");
        if (array != null)
        {
            for (int i = 0; i < array.length; i++)
            {
                sb.append(array[i]);
                if ((i + 1) < array.length)
                {
                    sb.append(", ");
                }
            }
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Create an invalid argument error with the supplied message.
     *
     * @param message the error message
     * @return the error
     */
    public static com.jalrevik.control.api.common.type.Error getInvalidArgumentError(final String message)
    {
        com.jalrevik.control.api.common.type.Error error = new com.jalrevik.control.api.common.type.Error(
                ErrorCode.INVALID_ARGUMENT.getErrorCode(), ErrorCode.INVALID_ARGUMENT.getErrorDescription(), message);
        return error;
    }

    /**
     * Build up a callback url for the supplied parameters
     * 
     * @param username
     * @param password
     * @param clientDomainId
     * @return
     */
    public static String getRefreshCallbackURL(String username, String password, String clientDomainId)
    {
        String callbackURL = null;
        try
        {
            // Every value is URL-encoded before it is appended to the query string. A null
            // argument makes URLEncoder throw NullPointerException.
            callbackURL = Constants.REFRESH_URL + "Username=" + URLEncoder.encode(username, "UTF-8") + "&Password="
                    + URLEncoder.encode(password, "UTF-8") + "&DomainId=" + URLEncoder.encode(clientDomainId, "UTF-8");
        }
        catch (UnsupportedEncodingException e1)
        {
            // Falls back to the platform charset. If that also fails, null is returned.
            try
            {
                callbackURL = Constants.REFRESH_URL + "Username="
                        + URLEncoder.encode(username, Charset.defaultCharset().displayName()) + "&Password="
                        + URLEncoder.encode(password, Charset.defaultCharset().displayName()) + "&DomainId="
                        + URLEncoder.encode(clientDomainId, Charset.defaultCharset().displayName());
            }
            catch (UnsupportedEncodingException e)
            {
            }
        }
        return callbackURL;
    }

    public static String getHost()
    {
        // This is read during Constants class initialisation to build REFRESH_ADDRESS.
        String host = NetworkUtil.getProtocol() + "://" + NetworkUtil.getLocalIpAddress() + ":"
                + NetworkUtil.getLocalPort();
        return host;
    }

    public static void main(String[] args)
        throws Exception
    {
        double timeInSeconds = APIUtil.fromTimeString("0:04:09.182");
        System.out.println("time string for: 0:04:09.182: " + timeInSeconds);
        System.out.println("To time string: " + APIUtil.toTimeString(timeInSeconds));
    }
}
