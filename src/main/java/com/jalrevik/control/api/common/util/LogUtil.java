/*
 * Passes a message on only when the LogService is non-null and its level is within a threshold
 * read once from the osgi.log.level system property. Each message is prefixed with the calling
 * class, method and line. OSGi levels run ERROR 1, WARNING 2, INFO 3 and DEBUG 4, so lower numbers
 * are more severe.
 */
package com.jalrevik.control.api.common.util;

import org.osgi.service.log.LogService;

/**
 * A Logging helper class. This will write to the LogService if present.
 */
public class LogUtil {
	
	public static final String DALVIK_PACKAGE = "dalvik";
	
	/**
	 * Read once at class load; any value other than a case-insensitive true turns off the caller
	 * prefix.
	 */
	private static boolean isTraceEnabled = Boolean.parseBoolean(System.getProperty("com.jalrevik.trace.enabled", "true"));
	private static int osgiLogLevel;
	
	static {
		String sLevel = System.getProperty("osgi.log.level", "4");
		try {
			// A non-numeric value falls back to DEBUG, the most verbose level, just as the default
			// of 4 does.
			osgiLogLevel = Integer.parseInt(sLevel);
		} catch(Exception e) {
			osgiLogLevel = LogService.LOG_DEBUG;
		}
	}
	
	public static void logDebug(LogService logger, String message) {
		if (logger != null && isLogLevelEnabled(LogService.LOG_DEBUG))
			logger.log(LogService.LOG_DEBUG, getCallingClassInfo() +  message);		
	}
	
	public static void logDebug(LogService logger, String message, Throwable t) {
		if (logger != null && isLogLevelEnabled(LogService.LOG_DEBUG))
			logger.log(LogService.LOG_DEBUG, getCallingClassInfo() +  message, t);		
	}
	
	public static void logInfo(LogService logger, String message) {
		if (logger != null && isLogLevelEnabled(LogService.LOG_INFO))
			logger.log(LogService.LOG_INFO, getCallingClassInfo() +  message);		
	}
	
	public static void logInfo(LogService logger, String message, Throwable t) {
		if (logger != null && isLogLevelEnabled(LogService.LOG_INFO))
			logger.log(LogService.LOG_INFO, getCallingClassInfo() + message, t);		
	}	

	public static void logWarn(LogService logger, String message) {
		if (logger != null && isLogLevelEnabled(LogService.LOG_WARNING))
			logger.log(LogService.LOG_WARNING, getCallingClassInfo() + message);		
	}

	public static void logWarn(LogService logger, String message, Throwable t) {
		if (logger != null && isLogLevelEnabled(LogService.LOG_WARNING))
			logger.log(LogService.LOG_WARNING, getCallingClassInfo() + message, t);		
	}	
	
	public static void logError(LogService logger, String message) {
		if (logger != null && isLogLevelEnabled(LogService.LOG_ERROR))
			logger.log(LogService.LOG_ERROR, getCallingClassInfo() + message);		
	}

	public static void logError(LogService logger,String message, Throwable t) {
		if (logger != null && isLogLevelEnabled(LogService.LOG_ERROR))
			logger.log(LogService.LOG_ERROR, getCallingClassInfo() + message, t);		
	}
	
	private static boolean isLogLevelEnabled(int logLevel) {
		boolean isLogLevelEnabled = false;
		// Example: with a threshold of 2, ERROR (1) and WARNING (2) pass while INFO (3) and DEBUG
		// (4) are dropped; a threshold of 0 or below silences everything.
		if (logLevel <= osgiLogLevel) {
			isLogLevelEnabled = true;
		}
		return isLogLevelEnabled;
	}
	
	private static String getCallingClassInfo() {
	    StringBuffer callingInfo = new StringBuffer("");
	    if (isTraceEnabled) {
	        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
	    	// Frame 0 is Thread.getStackTrace, 1 is this method and 2 is the public log method, so
	    	// 3 is the code that called LogUtil; this holds only while each public log method
	    	// calls this directly.
	    	int index = 3;
	    	int callerIndex = getIndexForEnv(index, elements);
	    	callingInfo.append(elements[callerIndex].getClassName() + "." + elements[callerIndex].getMethodName() + ":" + elements[callerIndex].getLineNumber()).append(' ');
	    }
	    return callingInfo.toString();
	}	
	
	// On Dalvik the stack trace starts with an extra frame
	private static int getIndexForEnv(int baseIndex, StackTraceElement[] elements) {
		if (elements[0].getClassName().startsWith(DALVIK_PACKAGE)) {
			baseIndex ++;
		}
		return baseIndex;
	}
}
