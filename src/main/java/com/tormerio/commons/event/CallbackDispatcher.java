/*
 * Keeps a registry of Listener objects keyed by event name and calls every listener registered
 * under a name when that name is dispatched. The map and each per-name list have their own
 * monitors, and dispatch copies a list before running callbacks outside any lock. A per-name list
 * is created on first add and dropped once it is empty. The main-thread variants run the dispatch
 * on Android's main looper and block the caller until it has finished.
 */
package com.tormerio.commons.event;

import android.os.Handler;
import android.os.Looper;

import com.tormerio.commons.log.Event;
import com.tormerio.commons.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CallbackDispatcher {

	/**
	 * Shared main-looper handler; PostingListener posts to it when it has no handler of its own.
	 */
	static final Handler mainHandler = new Handler(Looper.getMainLooper());

	public boolean isEmpty() {
		synchronized (listeners) {
			return listeners.isEmpty();
		}
	}

	private class ListenerList {

		private final List<Listener> items = new ArrayList<>();

		boolean isEmpty() {
			return items.isEmpty();
		}

		void add(Listener listener) {
			synchronized (this) {
				if (listener != null && !items.contains(listener)) {
					items.add(listener);
				}
			}
		}

		boolean remove(Listener listener) {
			synchronized (this) {
				return items.remove(listener);
			}
		}

		boolean contains(Listener listener) {
			synchronized (this) {
				return items.contains(listener);
			}
		}

		void dispatch(String eventName, Event data) {
			Listener[] array;
			synchronized (this) {
				// Copying under the lock lets listeners add or remove themselves from inside a
				// callback without changing this round and without a concurrent-modification
				// error.
				array = new Listener[items.size()];
				items.toArray(array);
			}
			for (Listener listener : array) {
				listener.onEvent(eventName, data);
			}
		}

	}

	/**
	 * Event name to its listeners; an entry exists only while its list holds at least one
	 * listener.
	 */
	private final HashMap<String, ListenerList> listeners = new HashMap<>();

	public void addListener(String eventName, Listener listener) {
		if (listener == null) {
			return;
		}
		synchronized (listeners) {
			ListenerList list = listeners.get(eventName);
			if (list == null) {
				list = new ListenerList();
				listeners.put(eventName, list);
			}
			list.add(listener);
		}
	}

	public void removeListener(String eventName, Listener listener) {
		synchronized (listeners) {
			ListenerList list = listeners.get(eventName);
			if (list != null) {
				list.remove(listener);
				if (list.isEmpty()) {
					listeners.remove(eventName);
				}
			}
		}

	}

	public void removeListenerFromAll(Listener listener) {
		synchronized (listeners) {
			Iterator<Map.Entry<String, ListenerList>> it = listeners.entrySet().iterator();
			while (it.hasNext()) {
				ListenerList list = it.next().getValue();
				list.remove(listener);
				if (list.isEmpty()) {
					it.remove();
				}
			}
		}
	}

	final boolean hasListener(String eventName,Listener listener){
		boolean isListenerExist = false;
		synchronized (listeners) {
			ListenerList list =  listeners.get(eventName);
			if(list != null){
				isListenerExist = list.contains(listener);
			}
		}
		return isListenerExist;
	}

	public void dispatch(String eventName) {
		dispatch(eventName, null);
	}

	public void dispatch(String eventName, Event data) {
		Logger.log(eventName + " " + data);
		ListenerList list;
		synchronized (listeners) {
			// Only the lookup holds the map's monitor, so callbacks run without it.
			list = listeners.get(eventName);
		}
		if (list != null) {
			list.dispatch(eventName, data);
		}
	}

	public void dispatchOnMainThread(String eventName) {
		dispatchOnMainThread(eventName, null);
	}

	public void dispatchOnMainThread(final String eventName, final Event data) {

		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				dispatch(eventName, data);
			}
		});
	}

	/**
	 * make sure that the runnable is run on main thread.
	 */
	private void runOnMainThread(final Runnable runnable) {
		// On the main thread the dispatch runs inline; on any other thread it is posted, and the
		// calling thread waits.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			runnable.run();
		} else {
			final Object lock = new Object();
			synchronized (lock) {
				try {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							runnable.run();
							synchronized (lock) {
								lock.notify();
							}
						}
					});
					// wait releases the lock, so the posted runnable can take it and notify once
					// the dispatch has run.
					lock.wait();
				} catch (InterruptedException e) {
					// Restores the interrupt flag; the posted dispatch may still run later.
					Thread.currentThread().interrupt();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
