/*
 * Enforces a per-adapter frequency cap through ContentProvider.call, so every caller reaching this
 * provider's authority shares one in-memory record of recent load times. A call named
 * canLoadAdAndRecordLoadingAd, with an AdapterConfig in its extras, answers CanLoadAd in a Bundle
 * and records the load when it is allowed. query, insert, update and delete do nothing.
 */
package com.bravoria.adadapter;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.tormerio.commons.log.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class FrequencyCapProvider extends ContentProvider {


    /**
     * Keyed by adapter name, so configs with the same name share one cap. The map lasts only as
     * long as the provider's process.
     */
    private Map<String, Queue<Long>> queues;

    public static Uri getFrequencyCapUri(Context context) {
        // The authority is the app package name plus a fixed suffix and has to match the
        // provider's manifest entry.
        String authority = context.getPackageName() + ".acb.adadpater.frequency_cap_provider";
        return Uri.parse("content://" + authority + "/frequency_cap");
    }

    public FrequencyCapProvider() {
    }

    @Override
    public boolean onCreate() {
        queues = new HashMap<>();
        return true;
    }

    @Override
    public synchronized Bundle call(String method, String arg, Bundle extras) {
        Bundle result = null;
        // Any other method name, null extras or a missing config returns null instead of a Bundle.
        if (TextUtils.equals(method, "canLoadAdAndRecordLoadingAd") && extras != null) {
            AdapterConfig adapterConfig = (AdapterConfig) extras.getSerializable("adapterconfig");
            if (adapterConfig == null) {
                return result;
            }
            int frequencyCap = adapterConfig.getFrequencyCap();
            int frequencyTime = adapterConfig.getFrequencyTime();
            // A cap of zero or less allows every load and records nothing.
            if (frequencyCap <= 0) {
                result = buildResult(true);
            } else {
                Queue<Long> queue = queues.get(adapterConfig.getAdapterName());
                if (queue == null) {
                    queue = new LinkedBlockingQueue<>();
                    queues.put(adapterConfig.getAdapterName(), queue);
                }
                // Sliding window of frequencyTime minutes, checked only once the queue holds
                // frequencyCap entries. Take cap 3, 1 minute, and loads at 0, 20 and 40 s. At 50 s
                // the oldest entry is 50 s old, so the load is refused and nothing is recorded. At
                // 70 s the oldest entry is dropped, the 20 s entry (50 s old) stays, and the new
                // time is added.
                if (queue.size() >= frequencyCap) {
                    long currentTimeMillis = System.currentTimeMillis();
                    long firstTimeMillis = queue.peek().longValue();
                    // 60000L makes the product a long, so large minute counts do not overflow int.
                    if (currentTimeMillis - firstTimeMillis <= 60000L * frequencyTime) {
                        Logger.info("ContentValues", "fetchAds(), too frequency, break, vendor = " +
                                adapterConfig.getAdapterName() + ", current time millis = " +
                                currentTimeMillis);
                        result = buildResult(false);
                        return result;
                    }
                    queue.poll();
                    while (queue.peek() != null && currentTimeMillis - queue.peek().longValue() >
                            60000L * frequencyTime) {
                        queue.poll();
                    }
                }
                queue.add(System.currentTimeMillis());
                result = buildResult(true);
            }
        }
        return result;
    }

    private Bundle buildResult(boolean canLoadAd) {
        Bundle result = new Bundle();
        result.putBoolean("CanLoadAd", canLoadAd);
        return result;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
