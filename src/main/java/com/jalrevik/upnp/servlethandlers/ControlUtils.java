package com.jalrevik.upnp.servlethandlers;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * A utility class with static methods for obtaining values for SOAP responses to UPnP tasks issued by the {@link ControlHandler}.
 */
public class ControlUtils implements ControlConstants
{

    public static final Pattern AMPERSAND_PATTERN = Pattern.compile("&");
    public static final Pattern DOUBLE_QUOTE_PATTERN = Pattern.compile("\"");
    public static final Pattern APOSTROPHE_PATTERN = Pattern.compile("'");
    public static final Pattern LESS_THAN_PATTERN = Pattern.compile("<");
    public static final Pattern GREATER_THAN_PATTERN = Pattern.compile(">");

    public static String getActionResponseArgumentOutElement( String argName, Object argValue )
    {

        StringBuilder builder = new StringBuilder();
        // A null value becomes a self-closing element, e.g. "<Sink/>".
        if ( argValue == null )
        {
            // No value, use an empty tag
            //
            builder.append( "<" ).append( argName ).append( "/>" );
        }
        else
        {
            builder.append( "<" ).append( argName ).append( ">" );            

            String argValueClean = argValue.toString();
            // Need to replace illegal XML values:
            // double-quote 			&#34; &quot; 
            // ampersand 				&#38; &amp; 
            // single-quote/apostrophe 	&#39; &apos; 
            // less-than 				&#60; &lt; 
            // greater-than 			&#62; &gt;
            argValueClean = AMPERSAND_PATTERN.matcher(argValueClean).replaceAll("&amp;");
            argValueClean = DOUBLE_QUOTE_PATTERN.matcher(argValueClean).replaceAll("&quot;");
            argValueClean = APOSTROPHE_PATTERN .matcher(argValueClean).replaceAll("&apos;");
            argValueClean = LESS_THAN_PATTERN .matcher(argValueClean).replaceAll("&lt;");
            argValueClean = GREATER_THAN_PATTERN.matcher(argValueClean).replaceAll("&gt;");

            builder.append( argValueClean ).append( "</" ).append( argName ).append( ">" );
        }
        return builder.toString();
    }

    /**
     * Create a soap XML value
     * 
     * @param actionName the name of the action
     * @param soapService SOAP service
     * @param outArgs the variable name-values
     * @return a string of soap XML value
     */
    public static String getActionResponseXML( String actionName, String soapService,
            Hashtable<String, Object> outArgs )
    {
        StringBuilder bob = new StringBuilder();

        bob.append(
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>" );

        bob.append( "<u:" ).append( actionName ).append( "Response xmlns:u=\"" ).append( soapService ).append( "\">" );
        if ( outArgs != null )
        {
            // Treat the GetProtocolInfo action differently - the Sink parameter needs to be wrapped in an empty tag if it is missing.
            //
            if ( actionName.equalsIgnoreCase( "GetProtocolInfo" ) && !outArgs.containsKey( "Sink" ) )
            {
                outArgs.put( "Sink", "" );
            }

            // Copy the arguments into a HashMap; the elements are written in its iteration order
            Map<String, Object> elements = new HashMap<String, Object>();
            for ( String argName: outArgs.keySet())
            {
                Object value = outArgs.get( argName );
                elements.put(argName, value);
            }
            
            // Search and Browse write only these four arguments, in this fixed order; any other
            // output argument is left out of the response.
            if ( "Search".equalsIgnoreCase( actionName )
                    || "Browse".equalsIgnoreCase( actionName ) )
            {
                if (elements.containsKey( "Result" ))
                {
                    bob.append( getActionResponseArgumentOutElement( "Result", elements.get( "Result" ) ) );
                }
                if (elements.containsKey( "NumberReturned" ))
                {
                    bob.append( getActionResponseArgumentOutElement( "NumberReturned", elements.get( "NumberReturned" ) ) );
                }                
                if (elements.containsKey( "TotalMatches" ))
                {
                    bob.append( getActionResponseArgumentOutElement( "TotalMatches", elements.get( "TotalMatches" ) ) );
                }
                if (elements.containsKey( "UpdateID" ))
                {
                    bob.append( getActionResponseArgumentOutElement( "UpdateID", elements.get( "UpdateID" ) ) );
                }                                
            } // end if 
            else
            {
                for ( String element : elements.keySet() )
                {
                    Object elValue = elements.get( element );
                    // Output arguments
                    bob.append( getActionResponseArgumentOutElement( element, elValue ) );
                }
            }
        } // end if
        bob.append( "</u:" ).append( actionName ).append(
                "Response></s:Body></s:Envelope>" );

        return bob.toString();
    }

    /**
     * get the SOAP error response XML
     * 
     * @param faultCode fault code
     * @param errorCode error code
     * @param errorDescription error description.
     * @return error string
     */
    public static String getActionErrorResponseXML( String faultCode,String errorCode, String errorDescription )
    {
        String temp = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><s:Fault><faultcode>s:$JALREVIK_VAR_ACTION_ERROR_FAULT_CODE$</faultcode><faultstring>UPnPError</faultstring><detail><UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>$JALREVIK_VAR_ACTION_ERROR_CODE$</errorCode><errorDescription>$JALREVIK_VAR_ACTION_ERROR_DESCRIPTION$</errorDescription></UPnPError></detail></s:Fault></s:Body></s:Envelope>";
        // Values are inserted without XML escaping, so the error code and description must already
        // be valid XML text.
        return temp.replace("$JALREVIK_VAR_ACTION_ERROR_FAULT_CODE$", faultCode).replace("$JALREVIK_VAR_ACTION_ERROR_CODE$", errorCode ).replace(
                "$JALREVIK_VAR_ACTION_ERROR_DESCRIPTION$", errorDescription );
    }

    public static void main( String... args )
    {
    }

}
