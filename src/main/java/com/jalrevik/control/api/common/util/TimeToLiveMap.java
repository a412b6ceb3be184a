/*
 * Keeps key/value pairs that each expire a set number of milliseconds after being put. Expiry is
 * enforced lazily on reads and also periodically by a background purger. Values sit in a
 * concurrent map and absolute expiry times in a second map, and one mutex guards both so they stay
 * in step. Reads of a single key check only that key, while whole-map reads first sweep every
 * entry. Listener callbacks for additions and removals are handed to a thread pool, so they run
 * asynchronously on pool threads.
 */
package com.jalrevik.control.api.common.util;

import com.jalrevik.control.api.common.ResourceHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * A Map that allows key/value pairs to be maintained for a defined period of time before they are
 * no longer accessible and will be removed from the map. Leases to key/value pairs can also be renewed
 * by using the put(key, value, ttl) method.
 */
public class TimeToLiveMap<K,V> implements Map<K, V> {

  // Default values
  private static final int DEFAULT_INITIAL_CAPACITY = 16;
  private static final float DEFAULT_LOAD_FACTOR = 0.75f;
  /**
   * Counted in seconds between purges, because init schedules the purger with TimeUnit.SECONDS.
   */
  private static final long DEFAULT_PURGER_FREQUENCY = 300;

  // If attempting something that hasn't been implemented uses this error message
  private static final String UNSUPPORTED_MESSAGE = "Not implemented: use put(key, value, ttl)";

  private Map<K, V> hashMap;
  /**
   * Holds the absolute expiry time in epoch milliseconds for each key. Every key in hashMap needs
   * an entry here, since the expiry checks unbox the lookup.
   */
  private Map<K, Long> ttlEntryMap;
  private ExecutorService notificationScheduler;
  private ScheduledExecutorService purgeScheduler;
  private List<TimeToLiveCallback> callbackListener;
  /**
   * Guards hashMap and ttlEntryMap together, so a value and its expiry are added or removed as a
   * pair.
   */
  private Object mutex;

  public TimeToLiveMap() {
    this(DEFAULT_PURGER_FREQUENCY);
  }

  /**
   * @param purgerFrequencyInSeconds frequency to check entries and remove expired entries
   */
  public TimeToLiveMap(long purgerFrequencyInSeconds) {
    this(DEFAULT_INITIAL_CAPACITY, purgerFrequencyInSeconds);
  }

  public TimeToLiveMap(int initialCapacity, long purgerFrequencyInSeconds) {
    this(initialCapacity, DEFAULT_LOAD_FACTOR, purgerFrequencyInSeconds);
  }

  public TimeToLiveMap(int initialCapacity, float loadFactor, long purgerFrequencyInSeconds) {
    hashMap = new ConcurrentHashMap<K,V>(initialCapacity, loadFactor);
    ttlEntryMap = new HashMap<K,Long>(initialCapacity, loadFactor);
    callbackListener = Collections.synchronizedList(new ArrayList<TimeToLiveCallback>());
    init(purgerFrequencyInSeconds);
  }

  /**
   * The first purge runs one full period after construction and then once every period.
   * scheduleAtFixedRate rejects a period of zero or less with IllegalArgumentException. Each
   * instance registers its own shutdown hook, which calls shutdown at JVM exit.
   */
  private void init(long purgerFrequencyInSeconds) {
    mutex = new Object();
    purgeScheduler = Executors.newScheduledThreadPool(1);
    purgeScheduler.scheduleAtFixedRate(new Purger(this), purgerFrequencyInSeconds, purgerFrequencyInSeconds,
            TimeUnit.SECONDS);
    notificationScheduler = Executors.newCachedThreadPool();
    Runtime.getRuntime().addShutdownHook(new Thread() {
      @Override
      public void run() {
        shutdown();
      }
    });
  }

  /**
   * Stops the purger first so it cannot sweep during the clear, then clears to queue removal
   * callbacks. Only after that does it shut the notification pool, which still runs tasks already
   * queued.
   */
  public void shutdown() {
    if (purgeScheduler != null) {
      purgeScheduler.shutdownNow();
    }
    // Clear the map so we can garbage collect the items; its removal callbacks are queued before
    // the notifier pool shuts down
    this.clear();
    if (notificationScheduler != null) {
      notificationScheduler.shutdown();
    }
  }

  public void addTimeToLiveCallbackListener(TimeToLiveCallback timeToLiveCallbackListener) {
    if (timeToLiveCallbackListener != null) {
      synchronized (callbackListener) {
        callbackListener.add(timeToLiveCallbackListener);
      }
    }
  }

  public void removeTimeToLiveCallbackListener(TimeToLiveCallback timeToLiveCallbackListener) {
    if (timeToLiveCallbackListener != null) {
      synchronized (callbackListener) {
        callbackListener.remove(timeToLiveCallbackListener);
      }
    }
  }

  /**
   * The unlocked size check skips locking when nobody listens, and iteration holds the list's lock
   * as synchronizedList requires. Each listener gets its own task, so callbacks for one change may
   * run in any order.
   */
  private void notifyListenersOfItemAdded(Object key, Object value) {
    if (callbackListener.size() > 0) {
      synchronized (callbackListener) {
        for (TimeToLiveCallback callback : callbackListener) {
          notificationScheduler.execute(new TimeToLiveItemAddedNotifier(callback, key, value));
        }
      }
    }
  }

  private void notifyListenersOfItemRemoved(Object key, Object value) {
    if (callbackListener.size() > 0) {
      synchronized (callbackListener) {
        for (TimeToLiveCallback callback : callbackListener) {
          notificationScheduler.execute(new TimeToLiveItemRemovedNotifier(callback, key, value));
        }
      }
    }
  }

  /**
   * Removes every entry whose expiry is strictly earlier than the time read once at the start.
   * Example: a put at 1000 ms with ttl 5000 gives expiry 6000; a sweep at 6000 keeps it, while one
   * at 6001 removes it and queues its removal callbacks.
   */
  private void parseMap() {
    long currentTimeMillis = System.currentTimeMillis();
    long ttl;
    int removed = 0;

    LogUtil.logDebug(ResourceHandler.getLog(), "Starting purge hash map, current size: " + hashMap.size());
    LogUtil.logDebug(ResourceHandler.getLog(), "Using currentTimeMillis: " + currentTimeMillis);

    synchronized (mutex) {
      // The ConcurrentHashMap iterator allows removal in the middle of iteration.
      for (Iterator<Entry<K,V>> it = hashMap.entrySet().iterator(); it.hasNext();) {
        Entry<K,V> entry = it.next();
        K key = entry.getKey();
        ttl = ttlEntryMap.get(key);
        if (ttl < currentTimeMillis) {
          LogUtil.logDebug(ResourceHandler.getLog(), "Removing expired entry with key: " + key + ", ttl: " + ttl);
          V value = entry.getValue();
          it.remove();
          ttlEntryMap.remove(key);
          notifyListenersOfItemRemoved(key, value);
          removed++;
        }
      }
      LogUtil.logDebug(ResourceHandler.getLog(), "Finished parsing hash map, removed: " + removed +
              ", current size: " + hashMap.size());
    }
  }

  /**
   * Checks only the one key, so get and containsKey never return an expired value, even between
   * purges, and the cost stays constant.
   */
  private void parseKey(Object key) {
    synchronized (mutex) {
      if (hashMap.containsKey(key) && ttlEntryMap.get(key) < System.currentTimeMillis()) {
        V value = hashMap.remove(key);
        ttlEntryMap.remove(key);
        notifyListenersOfItemRemoved(key, value);
        LogUtil.logDebug(ResourceHandler.getLog(), "Removed expired entry with key: " + key);
      }
    }
  }

  /**
   * Queues a removal callback for each entry before emptying both maps.
   */
  public void clear() {
    synchronized (mutex) {
      for (K key : hashMap.keySet()) {
        notifyListenersOfItemRemoved(key, hashMap.get(key));
      }
      hashMap.clear();
      ttlEntryMap.clear();
    }
  }

  public boolean containsKey(Object key) {
    synchronized (mutex) {
      parseKey(key);
      return hashMap.containsKey(key);
    }
  }

  /**
   * Like the other whole-map reads, this sweeps every entry first, so the cost grows with map
   * size.
   */
  public boolean containsValue(Object value) {
    synchronized (mutex) {
      parseMap();
      return hashMap.containsValue(value);
    }
  }

  public Set<Entry<K,V>> entrySet() {
    synchronized (mutex) {
      parseMap();
      // Returns the inner map's view rather than a copy, so it reflects later puts and expiries.
      return hashMap.entrySet();
    }
  }

  public V get(Object key) {
    synchronized (mutex) {
      parseKey(key);
      return hashMap.get(key);
    }
  }

  public boolean isEmpty() {
    synchronized (mutex) {
      parseMap();
      return hashMap.isEmpty();
    }
  }

  public Set<K> keySet() {
    synchronized (mutex) {
      parseMap();
      return hashMap.keySet();
    }
  }

  /**
   * Will throw an UnsupportedOperationException, use put(key, value, ttl) instead
   *
   * @throws UnsupportedOperationException
   */
  public V put(K key, V value) {
    throw new UnsupportedOperationException(UNSUPPORTED_MESSAGE);
  }

  /**
   * ttl is in relative milliseconds. Putting an existing key replaces its value, renews its lease
   * from now and still queues an add callback. Returns the previous value or null.
   * ConcurrentHashMap rejects a null key or value with NullPointerException before any expiry is
   * stored. A ttl of zero expires at the first check made in a later millisecond, and a negative
   * ttl expires at the next check. A ttl large enough to overflow the sum wraps to a negative
   * expiry, which counts as expired.
   */
  public V put(K key, V value, long ttl) {
    synchronized (mutex) {
      V returnValue = hashMap.put(key, value);
      ttlEntryMap.put(key, System.currentTimeMillis() + ttl);
      notifyListenersOfItemAdded(key, value);
      LogUtil.logDebug(ResourceHandler.getLog(), "Added entry with key: " + key + ", ttl: " + ttl);
      return returnValue;
    }
  }

  /**
   * Will throw an unsupported operation exception as not currently possible to update all keys in the
   * ttl map
   *
   * @throws UnsupportedOperationException
   */
  public void putAll(Map<? extends K, ? extends V> m) {
    throw new UnsupportedOperationException("Not currently implemented");
  }

  /**
   * Queues removal callbacks even when the key was absent, passing null as the value. The
   * notification happens outside the mutex.
   */
  public V remove(Object key) {
    V returnValue = removeSilently(key);
    notifyListenersOfItemRemoved(key, returnValue);
    return returnValue;
  }

  /**
   * Will remove the item from the map without notifying the listeners
   *
   * @param key The key to lookup and remove
   *
   * @return The value removed
   */
  public V removeSilently(Object key) {
    synchronized (mutex) {
      V returnValue = hashMap.remove(key);
      ttlEntryMap.remove(key);
      return returnValue;
    }
  }

  public int size() {
    synchronized (mutex) {
      parseMap();
      return hashMap.size();
    }
  }

  public Collection<V> values() {
    synchronized (mutex) {
      parseMap();
      return hashMap.values();
    }
  }

  /**
   * Copies entries under the mutex without an expiry check, so the copy may hold expired entries
   * the purger has not reached yet. The copy is independent of later changes to the map.
   */
  public Map<K, V> getSnapshot() {
    Map<K, V> snapshot = new HashMap<K, V>();
    synchronized (mutex) {
      for (K key : hashMap.keySet()) {
        snapshot.put(key, hashMap.get(key));
      }
      return snapshot;
    }
  }

  /**
   * Scheduled by init, and each run performs a full sweep on the purger's single thread.
   */
  private class Purger implements Runnable {

    private TimeToLiveMap<K,V> ttlm;

    public Purger(TimeToLiveMap<K,V> ttlm) {
      this.ttlm = ttlm;
    }

    public void run() {
      ttlm.parseMap();
    }
  }

  /*
   * Some test code
   */
  private void addCallback() {
    this.addTimeToLiveCallbackListener(new Callback());
  }

  /**
   * Demo: keys 0 to 10 get ttls of 0 to 10 seconds with a five-second purger. Each keySet call
   * sweeps, so about one key disappears per printed line. The second loop then renews the lease on
   * key 5.
   */
  public static void main(String[] args) {
    TimeToLiveMap<Integer,String> testMap = new TimeToLiveMap<Integer,String>(5);
    testMap.addCallback();

    int i;
    for(i = 0; i < 11; i++) {
      testMap.put(i, "" + i, i * 1000);
    }

    for(i = 0; i < 12; i++) {
      Object[] objs = testMap.keySet().toArray();
      Arrays.sort(objs);
      System.out.println(Arrays.asList(objs));
      try {
        Thread.sleep(1000);
      }
      catch (InterruptedException e) {
        // ignore
      }
    }

    testMap.put(5, "5", 5000);
    boolean hasAddedFive = false;
    for (i = 0; i < 6; i++) {
      System.out.println("testMap.get(5): " + testMap.get(5));
      try {
        Thread.sleep(1000);
      }
      catch (InterruptedException e) {
        // ignore
      }
      if (i == 5 && !hasAddedFive) {
        System.out.println("Renewing lease for 5 with 4 seconds");
        testMap.put(5, "5", 4000);
        hasAddedFive = true;
        // Resetting i to 0 makes the next increment resume at 1, so five more gets run against the
        // renewed lease.
        i = 0;
      }
    }
    testMap.shutdown();
  }

  private class Callback implements TimeToLiveCallback {

    public void itemRemovedFromMap(Object key, Object removedItem) {
      System.out.println("Removed. " + key + " : " + removedItem);
    }

    public void itemAddedToMap(Object key, Object addedItem) {
      System.out.println("Added. " + key + " : " + addedItem);
    }
  }
}
