/*
 * A process-wide singleton that, on first use, registers one broadcast receiver for connectivity
 * changes and screen on/off. It relays each event to every registered listener in registration
 * order, on the thread that delivers the broadcast.
 */
package com.bravoria.placement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.tormerio.app.framework.AppContext;

import java.util.ArrayList;
import java.util.Iterator;

class ConnectivityMonitor {
    public interface ConnectivityListener {
        void onConnectivityChanged();
        void onScreenStateChanged();
    }
    private static ConnectivityMonitor instance = null;

    /**
     * The synchronized lazy creation means the receiver is registered once per process.
     */
    public static synchronized ConnectivityMonitor getInstance() {
        if (instance == null) {
            instance = new ConnectivityMonitor();
        }
        return instance;
    }

    private BroadcastReceiver receiver;
    private ArrayList<ConnectivityListener> listeners = new ArrayList<>();

    private ConnectivityMonitor() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Screen actions are checked first and return early; the string below is the value
                // of ConnectivityManager.CONNECTIVITY_ACTION.
                if (Intent.ACTION_SCREEN_ON.equals(intent.getAction()) || Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    notifyScreenChanged();
                    return;
                }
                if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
                    notifyConnectivityChanged();
                }
            }
        };
        AppContext.getContext().registerReceiver(receiver, filter);
    }

    /**
     * Iterates under the monitor lock, so addListener cannot change the list mid-notification; a
     * listener that does heavy work delays the ones after it.
     */
    private synchronized void notifyScreenChanged() {
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((ConnectivityListener) it.next()).onScreenStateChanged();
        }
    }

    private synchronized void notifyConnectivityChanged() {
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((ConnectivityListener) it.next()).onConnectivityChanged();
        }
    }

    protected synchronized void addListener(ConnectivityListener listener) {
        // Duplicate registrations are ignored, so a listener is notified once per event.
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }
}
