/*
 * Runs one load against the adapter built for a single ad config, as a task. onStart begins
 * loading, loadAd checks the network and creates the adapter, and the adapter's callback ends the
 * task through fail or complete, keeping the ads for getAds. cancel tears down whatever adapter or
 * failure timer is still active.
 */
package com.bravoria.loader;

import android.content.Context;
import android.os.Handler;

import com.bravoria.adadapter.Ad;
import com.bravoria.adadapter.AdAdapter;
import com.bravoria.adadapter.AdConfig;
import com.bravoria.commonutils.timer.HandlerTimer;
import com.bravoria.commonutils.utils.DebugLog;
import com.bravoria.placement.NetworkUtils;
import com.tormerio.commons.log.ErrorInfo;
import com.tormerio.commons.log.Logger;
import com.tormerio.util.task.LoadState;
import com.tormerio.util.task.TaskBase;

import java.util.List;

public class SingleVendorTask extends TaskBase {
    private AdConfig vendor;
    private List<Ad> ads;

    private Context context;
    private AdAdapter adapter;
    private HandlerTimer timer;

    /**
     * Start is delayed only while debugging and when this value is positive.
     */
    private static int debugDelayMs = -1;

    public SingleVendorTask(Context context, AdConfig adConfig) {
        this.vendor = adConfig;
        this.context = context;
    }

    public List<Ad> getAds() {
        return ads;
    }

    @Override
    protected void onStart() {
        DebugLog.debug(getClass().getName(), "SingleVendor(vendor = " + vendor.getAdapterConfig().getAdapterName() + ", cpm = " + vendor.getCpm() + ") load onStart");
        if (Logger.isDebugging() && debugDelayMs > 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The delayed start checks for cancellation itself, since cancel does not
                    // remove this posted runnable.
                    if (getState() != LoadState.CANCELED) {
                        loadAd();
                    }
                }
            }, debugDelayMs);
        } else {
            loadAd();
        }
    }

    private void loadAd() {
        if (!NetworkUtils.isNetworkConnected()) {
            // Failures are reported from a timer callback, and the null check keeps a repeated
            // call from creating a second timer.
            if (timer == null) {
                timer = new HandlerTimer();
                timer.start(new Runnable() {
                    @Override
                    public void run() {
                        // Error code 2 marks no network; code 16 below marks an adapter that could
                        // not be created.
                        fail(new ErrorInfo(2, "NetworkNotReachable"));
                    }
                });
            }
        } else {
            adapter = AdAdapter.createAdapter(context, vendor);
            if (adapter == null) {
                if (timer == null) {
                    timer = new HandlerTimer();
                    timer.start(new Runnable() {
                        @Override
                        public void run() {
                            fail(new ErrorInfo(16, "CreateAdapterFailed"));
                        }
                    });
                }
            } else {
                adapter.setListener(new AdAdapter.LoadListener() {
                    @Override
                    public void onLoadResult(AdAdapter source, List<Ad> ads, ErrorInfo error) {
                        if (ads != null && ads.size() > 0) {
                            DebugLog.debug(getClass().getName(), "SingleLoadTask(vendor = " + vendor.getAdapterConfig().getAdapterName() + ", cpm = " + vendor.getCpm() + ") loaded " + ads.size() + " ads");
                        } else {
                            // error can be null here when the adapter returns no ads and no error.
                            DebugLog.debug(getClass().getName(), "SingleLoadTask(vendor = " + vendor.getAdapterConfig().getAdapterName() + ", cpm = " + vendor.getCpm() + ") failed: " + (error == null ? "no ads" : error.getMessage()));
                        }
                        // An error wins even when ads came back; with no error the task completes,
                        // possibly with an empty or null list.
                        if (error != null) {
                            fail(error);
                        } else {
                            SingleVendorTask.this.ads = ads;
                            complete();
                        }
                        // Dropping the finished adapter keeps a later cancel from cancelling it.
                        adapter = null;
                    }
                });
                adapter.load();
            }
        }
    }

    @Override
    public void cancel() {
        // The base task is cancelled first, then any adapter load in flight and any pending
        // failure timer.
        super.cancel();

        if (adapter != null) {
            adapter.cancel();
            adapter = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

}
