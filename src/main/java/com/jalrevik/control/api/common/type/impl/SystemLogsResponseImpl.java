/*
 * Adds a single optional systemLogs text element to the shared APIResponseImpl response, bound by
 * Simple XML under a SystemLogs root.
 */
package com.jalrevik.control.api.common.type.impl;

import com.jalrevik.control.api.common.type.SystemLogsResponse;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Implementation of {@link SystemLogsResponse}
 */
@Root( name = "SystemLogs", strict = false )
public class SystemLogsResponseImpl extends APIResponseImpl implements SystemLogsResponse {

    private static final long serialVersionUID = 8068062759813237677L;

    /**
     * Optional, so a response without the element still parses and the getter then returns null.
     */
    @Element( required = false )
    String systemLogs;

    @Override
    public String getSystemLogs() {

        return this.systemLogs;
    }

    @Override
    public void setSystemLogs( String systemLogs ) {

        this.systemLogs = systemLogs;

    }

}
