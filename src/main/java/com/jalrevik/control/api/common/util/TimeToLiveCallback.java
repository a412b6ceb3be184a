/*
 * Listener that TimeToLiveMap calls, through notifier threads, when an entry is added or removed.
 */
package com.jalrevik.control.api.common.util;

public interface TimeToLiveCallback
{
    void itemAddedToMap(Object key, Object addedItem);

    void itemRemovedFromMap(Object key, Object removedItem);
}
