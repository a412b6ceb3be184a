/*
 * Holds a log service and a version in static fields. Package-private setters, called on any
 * instance, make them visible to every caller of the public static getters.
 */
package com.jalrevik.control.api.common;

import com.jalrevik.Version;

import org.osgi.service.log.LogService;

public class ResourceHandler {

    /**
     * Null until setLog has run on some instance; a later call replaces the value for everyone.
     */
    private static LogService log;
    private static Version version;

    /*
     * Injection
     */
    public static LogService getLog() {
        return log;
    }

    void setLog(LogService log) {
        ResourceHandler.log = log;
    }

    /*
     * Injection
     */
    public static Version getVersion() {
        return version;
    }

    void setVersion(Version version) {
        ResourceHandler.version = version;
    }
}
