package com.jalrevik.upnp.logging;

import java.util.logging.Filter;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.osgi.framework.ServiceReference;
import org.osgi.service.log.LogService;

/**
 * This implementation of the LogService interface writes its entries through
 * java.util.logging.
 * 
 * Setting the system property osgi.log.level to one of the log level integers
 * (defined in the OSGI log service interface) sets the maximum log level of
 * messages you want to see. The system property com.jalrevik.log.filter may hold
 * a comma separated list of logger name prefixes; only records from matching
 * loggers are then output.
 *
 * 
 */
public class LogServiceImpl implements LogService
{
    /**
     * A constant which holds the package of the Dalvik VM.
     */
    public static final String DALVIK_PACKAGE = "dalvik";
    /**
     * Holds the comma separated logger name prefixes; when it is unset, every record passes the
     * handler filter.
     */
    private static final String FILTER_KEY = "com.jalrevik.log.filter";
    /**
     * The formatter compares logger names against this to decide whether to print source
     * locations.
     */
    final static String LOGGER_NAME = LogServiceImpl.class.getPackage().getName();

    private static Logger logger = Logger.getLogger(LOGGER_NAME);
    private String[] logFilter = null;
    /**
     * Tracing defaults to true, so each log call walks the stack unless the property is set to
     * false.
     */
    private boolean isTraceEnabled = Boolean.parseBoolean(System.getProperty("com.jalrevik.trace.enabled",
            "true"));
    private int osgiLogLevel;

    public LogServiceImpl()
    {
        // first find the maximum level of logging we want to do.
        String sLevel = System.getProperty("osgi.log.level", "1");
        try
        {
            osgiLogLevel = Integer.parseInt(sLevel);
        }
        catch (Exception e)
        {
            osgiLogLevel = 1;
        }

        String filter = System.getProperty(FILTER_KEY);
        // The prefixes are not trimmed, so "a, b" yields the prefix " b" with its leading space.
        if (filter != null) logFilter = filter.split(",");

        Level logLevel = LogLevelMapper.convertOSGILoggingLevelToJava(osgiLogLevel);

        // now attach a formatter to all the loggers and their handlers
        Logger javaRootLogger = Logger.getLogger("");
        // Setting the root level and each handler's level makes one property govern all
        // java.util.logging output, not only this service.
        javaRootLogger.setLevel(logLevel);

        // Only handlers already attached to the root logger when this constructor runs get the
        // formatter and filter.
        Handler[] javaHandlers = javaRootLogger.getHandlers();
        for (int i = 0; i < javaHandlers.length; i++)
        {
            javaHandlers[i].setLevel(logLevel);
            javaHandlers[i].setFormatter(new Formatter()
            {

                @Override
                public String format(LogRecord record)
                {
                    return LogLevelMapper.formatJavaLoggingEventString(record);
                }
            });
            javaHandlers[i].setFilter(new Filter()
            {

                @Override
                public boolean isLoggable(LogRecord record)
                {
                    boolean logRecord = true;
                    // With a filter set, a record passes only if its logger name starts with one
                    // of the prefixes.
                    if (logFilter != null)
                    {
                        logRecord = false;
                        for (String name : logFilter)
                        {
                            if (record.getLoggerName().startsWith(name)) return true;
                        }
                    }
                    return logRecord;
                }
            });
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.osgi.service.log.LogService#log(int, java.lang.String)
     */
    public void log(int level, String message)
    {
        log(level, message, null);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.osgi.service.log.LogService#log(int, java.lang.String,
     * java.lang.Throwable)
     */
    public void log(int level, String message, Throwable exception)
    {
        // OSGi levels grow more verbose as they rise, so an entry is kept when its level is at or
        // below the configured maximum.
        if (isLogLevelEnabled(level))
        {
            StringBuffer sb = new StringBuffer();
            sb.append(' ').append(getCallingClassInfo()).append(' ').append(
                    message);

            // Levels that pass the check but are not one of the four constants are dropped without
            // output.
            switch (level)
            {
            case LOG_DEBUG:
                logger.log(Level.FINE, sb.toString(), exception);
                break;
            case LOG_INFO:
                logger.log(Level.INFO, sb.toString(), exception);
                break;
            case LOG_WARNING:
                logger.log(Level.WARNING, sb.toString(), exception);
                break;
            case LOG_ERROR:
                logger.log(Level.SEVERE, sb.toString(), exception);
                break;
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.osgi.service.log.LogService#log(org.osgi.framework.ServiceReference
     * , int, java.lang.String)
     */
    public void log(ServiceReference sr, int level, String message)
    {
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.osgi.service.log.LogService#log(org.osgi.framework.ServiceReference
     * , int, java.lang.String, java.lang.Throwable)
     */
    public void log(ServiceReference sr, int level, String message,
            Throwable exception)
    {
    }

    private boolean isLogLevelEnabled(int entryLevel)
    {
        boolean isLogLevelEnabled = false;

        // Example: with osgiLogLevel 3, error, warning and info (1 to 3) pass and debug (4) is
        // dropped.
        if (entryLevel <= osgiLogLevel)
        {
            isLogLevelEnabled = true;
        }
        return isLogLevelEnabled;
    }

    private String getCallingClassInfo()
    {
        // this may slow things down a tad so we need to provide a way of
        // turning it off.
        StringBuffer callingInfo = new StringBuffer("");
        if (isTraceEnabled)
        {
            StackTraceElement[] elements = Thread.currentThread().getStackTrace();
            // Index 4 skips getStackTrace, this method, log(int,String,Throwable) and, for the
            // two-argument form, log(int,String); a three-argument call lands one frame further
            // up.
            int callerIndex = getIndexForEnv(4, elements);
            callingInfo.append(elements[callerIndex].getClassName()).append('.')
                    .append(elements[callerIndex].getMethodName()).append(':')
                    .append(elements[callerIndex].getLineNumber());
        }
        return callingInfo.toString();
    }

    private static int getIndexForEnv(int baseIndex, StackTraceElement[] elements)
    {
        // On Dalvik the first stack element is a VM frame, which shifts the caller one position
        // deeper.
        return elements[0].getClassName().startsWith(DALVIK_PACKAGE) ? baseIndex + 1
                : baseIndex;
    }
}
