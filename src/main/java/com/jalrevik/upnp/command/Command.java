/*
 * Contract for console commands: run, give a usage line, and hold the driver they act on.
 */
package com.jalrevik.upnp.command;

import com.jalrevik.upnp.StandaloneUPnPDriver;

public interface Command {
    void execute();

    String getHelpText();

    StandaloneUPnPDriver getUPnPDriver();

    void setUPnPDriver(StandaloneUPnPDriver upnpDriver);
}
