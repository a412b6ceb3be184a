/*
 * Runs a single removed-entry callback as an executor task, so the listener's work happens apart
 * from the thread that purged or removed the entry.
 */
package com.jalrevik.control.api.common.util;

import com.jalrevik.control.api.common.ResourceHandler;

class TimeToLiveItemRemovedNotifier extends Thread {

  private TimeToLiveCallback timeToLiveCallbackListener;
  Object key;
  Object value;

  public TimeToLiveItemRemovedNotifier(TimeToLiveCallback timeToLiveCallbackListener, Object key, Object value) {
    this.timeToLiveCallbackListener = timeToLiveCallbackListener;
    this.key = key;
    this.value = value;
  }

  public void run() {
    // Any Exception from the listener is logged as a warning and dropped, so one failing listener
    // does not stop the others.
    try {
      timeToLiveCallbackListener.itemRemovedFromMap(key, value);
    }
    catch (Exception e) {
      // protect against misbehaving listeners
      LogUtil.logWarn(ResourceHandler.getLog(), "Error notifying listener of item removed", e);
    }
  }
}
