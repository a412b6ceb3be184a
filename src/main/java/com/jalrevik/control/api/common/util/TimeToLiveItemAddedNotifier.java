/*
 * Runs a single added-entry callback as an executor task, so the listener's work happens apart
 * from the thread that changed the map.
 */
package com.jalrevik.control.api.common.util;

import com.jalrevik.control.api.common.ResourceHandler;

class TimeToLiveItemAddedNotifier extends Thread {

  private TimeToLiveCallback timeToLiveCallbackListener;
  private Object key;
  private Object value;

  public TimeToLiveItemAddedNotifier(TimeToLiveCallback timeToLiveCallbackListener, Object key, Object value) {
    this.timeToLiveCallbackListener = timeToLiveCallbackListener;
    this.key = key;
    this.value = value;
  }

  public void run() {
    // Any Exception from the listener is logged as a warning and dropped, so the pool thread and
    // later notifications carry on.
    try {
      timeToLiveCallbackListener.itemAddedToMap(key, value);
    }
    catch (Exception e) {
      // protect against misbehaving listeners
      LogUtil.logWarn(ResourceHandler.getLog(), "Error notifying listener of item added", e);
    }
  }
}
