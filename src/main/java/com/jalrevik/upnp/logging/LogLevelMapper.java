package com.jalrevik.upnp.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.osgi.service.log.LogService;

/**
 * This class provides a mapping between Java log levels and OSGI log levels.
 * 
 * <pre>
 * Mapping is as follows OSGI level  ---  Java Log level
 * 
 * 1 (ERROR)            SEVERE
 * 2 (WARNING)          WARNING
 * 3 (INFO)             INFO
 * 4 (DEBUG)            FINEST
 * </pre>
 * 
 * 
 */
public class LogLevelMapper
{
    /**
     * SimpleDateFormat is not thread safe, and this single shared instance is used by every call
     * to formatJavaLoggingEventString.
     */
    private static SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss.SSSZ");

    /**
     * Converts and OSGI log entry value to the corresponding Java log entry value.
     * 
     * @param theOSGILoggingLevel - The OSGI level to be mapped
     * @return java log level - One of Level.SEVERE, Level.WARNING, Level.INFO, Level.FINEST
     */
    public static Level convertOSGILoggingLevelToJava(int theOSGILoggingLevel)
    {
        Level javaLevel;
        switch (theOSGILoggingLevel)
        {
        case LogService.LOG_ERROR:
            javaLevel = Level.SEVERE;
            break;
        case LogService.LOG_WARNING:
            javaLevel = Level.WARNING;
            break;
        case LogService.LOG_INFO:
            javaLevel = Level.INFO;
            break;
        case LogService.LOG_DEBUG:
            // OSGi debug maps to FINEST so that the root logger and handlers set from it let FINE
            // debug records through.
            javaLevel = Level.FINEST;
            break;
        // Any value outside the four OSGi constants, such as 0 or 7, falls back to INFO instead of
        // failing.
        default:
            javaLevel = Level.INFO;
            break;
        }
        return javaLevel;
    }

    /**
     * Formats a Java Logging LogRecord so that it lends itself to output to Javas standard
     * logging system (ie System.out and System.err) and/or to a FileHandler
     * 
     * @param evt -the log event
     * @return the formatted event
     */
    public static String formatJavaLoggingEventString(LogRecord evt)
    {
        StringBuilder buffer = new StringBuilder();
        buffer.append(formatter.format(evt.getMillis()));

        buffer.append(' ').append(evt.getLevel().toString());

        // don't include locations for system suff
        if (!evt.getLoggerName().equals(LogServiceImpl.LOGGER_NAME))
        {
            buffer.append(" ");
            buffer.append(evt.getSourceClassName());
            buffer.append('.');
            buffer.append(evt.getSourceMethodName());
            buffer.append(" ");
        }

        // include the throwable's message and stack trace when there is one
        if (evt.getThrown() != null)
        {
            // The throwable's message may be null, in which case the text "null" is appended.
            buffer.append(evt.getThrown().getMessage());
            buffer.append(" ");
            buffer.append(getStackTraceAsString(evt.getThrown()));
            buffer.append(" ");
        }
        // Every formatted record ends in exactly one newline, so handlers write one entry per
        // line.
        buffer.append(evt.getMessage()).append("\n");

        return buffer.toString();
    }

    private static String getStackTraceAsString(Throwable t)
    {
        Writer result = new StringWriter();
        PrintWriter printWriter = new PrintWriter(result);
        t.printStackTrace(printWriter);
        // printStackTrace already prints the "Caused by" chain, so this loop prints each cause's
        // trace a second time.
        Throwable cause = t.getCause();
        while (cause != null)
        {
            cause.printStackTrace(printWriter);
            // A cause that is its own cause stops the walk here; longer cycles are not detected.
            if (!cause.equals(cause.getCause()))
            {
                cause = cause.getCause();
            }
            else
                cause = null;
        }
        return result.toString();
    }
}
