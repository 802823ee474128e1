/*
 * Static network helpers that read the active network from the system ConnectivityManager, plus an
 * equality-based membership test for ad lists.
 */
package com.bravoria.placement;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bravoria.adadapter.Ad;
import com.tormerio.app.framework.AppContext;

import java.util.Iterator;
import java.util.List;

public class NetworkUtils {

    public enum NetworkType {
        Wifi,
        NotWifi,
        NoNetwork
    }

    public static boolean isNetworkConnected() {
        NetworkInfo ni = getActiveNetworkInfo();
        // A network that is still connecting already counts as connected.
        if (ni == null || !ni.isConnectedOrConnecting()) {
            return false;
        }
        return true;
    }

    private static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager connManager = (ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null if the service is unavailable, which both callers treat as no network.
        if (connManager != null) {
            return connManager.getActiveNetworkInfo();
        }
        return null;
    }

    public static NetworkType getNetworkType() {
        NetworkInfo ni = getActiveNetworkInfo();
        if (ni == null) {
            return NetworkType.NoNetwork;
        }
        if (!ni.isConnectedOrConnecting()) {
            return NetworkType.NoNetwork;
        }
        // Any connected non-Wi-Fi type, such as mobile, reports NotWifi.
        return ni.getType() == ConnectivityManager.TYPE_WIFI ? NetworkType.Wifi : NetworkType.NotWifi;
    }

    public static boolean containsAd(List<Ad> ads, Ad ad){
        // A null list or ad returns false; matching uses the ads' equals, not identity.
        if(ads==null||ad==null)return false;
        Iterator<Ad> it = ads.iterator();
        while(it.hasNext()){
            if(it.next().equals(ad)){
                return true;
            }
        }
        return false;
    }

}
