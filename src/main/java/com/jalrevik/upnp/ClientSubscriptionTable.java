/*
 * Keeps ClientSubscription objects in a synchronized map keyed by subscription id. Callers add
 * entries, look them up by sid or device UUID, remove them by sid, and can unsubscribe every entry
 * at once.
 */
package com.jalrevik.upnp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class that is used for keeping track of Subscriptions (within a synchronized Map collection)
 *
 */
public class ClientSubscriptionTable {

	Map<String, ClientSubscription> subs = Collections.synchronizedMap(new HashMap<String, ClientSubscription>());

	ClientSubscriptionTable() {
		/* only accessible to this package */
	}

	public void put(ClientSubscription sub) {
		synchronized (subs) {
			// The key comes from getSid(), so the sid must be set before the put. A later
			// subscription with the same sid replaces the earlier one.
			subs.put(sub.getSid(), sub);
		}
	}

	public void remove(String sid) {
		if(sid != null) {
			synchronized (subs) {
				subs.remove(sid);
			}
		}
	}
	
	public void remove(List<String> sids) {

		if(sids != null) {
			for (String sid : sids) {
				remove(sid);
			}
		}
	}

	public void unsubscribeAll() {
		
		synchronized (subs) {
			// The map lock must be held while iterating values() of a synchronized map. Entries
			// stay in the table after they are unsubscribed.
			Collection<ClientSubscription> subscription = subs.values();
			
			for (ClientSubscription c : subscription) {
				
				try {
					c.unsubscribe();
				} catch (Exception e) {
					BaseDriver.logWarn("Error unsubscribing from " + c.getUUID(), e);
				}
			}
		}
	}
	
	public ArrayList<ClientSubscription> findSubscriptions(String uuid) {
		
		ArrayList<ClientSubscription> array = new ArrayList<ClientSubscription>();

		synchronized (subs) {
			Collection<ClientSubscription> subscriptions = subs.values();
			for (ClientSubscription c : subscriptions) {
				if (c.getUUID().equals(uuid)) {
					array.add(c);
				}
			}
		}
		
		// Returns null rather than an empty list when no UUID matches, so callers must check for
		// null.
		if(array.size() <= 0) {
			array = null;
		}
		return array;
	}

	public ClientSubscription get(String sid) {
		ClientSubscription sub = null;
		if(sid != null) {
			synchronized (subs) {
				sub = subs.get(sid);
			}
		}
		return sub;
	}
}
