/*
 * Tracks a loaded ad's cpm and absolute expiry, both read from its AdConfig at construction, and
 * runs two optional timers. The load timeout is armed only when loadTimeout is non-negative and a
 * TimeoutListener is set, and it calls that listener. The expiry timer is armed when a
 * StateListener is set. It calls onExpiring about ten seconds before expiry; ten seconds later it
 * marks the ad expired and posts onExpired to the thread that set the listener. Listener changes,
 * and the timer cancellation done by release, are posted to the main looper.
 */
package com.bravoria.adadapter;

import android.os.Handler;
import android.os.Looper;

import com.tormerio.app.analytics.Analytics;
import com.bravoria.commonutils.timer.HandlerTimer;

public abstract class Ad {
    public interface TimeoutListener {
        void onTimeout(Ad ad);
    }

    public interface StateListener {
        void onExpired(Ad ad);

        void onExpiring(Ad ad);
    }

    /**
     * Delay in milliseconds before the timeout listener is notified; negative disables it.
     */
    protected int loadTimeout = -1;

    protected String uiTag;
    private StateListener stateListener;
    private TimeoutListener timeoutListener;
    private float cpm;
    private long expireTime;

    private HandlerTimer timeoutTimer;
    private boolean timeoutScheduled;
    private HandlerTimer expiryTimer;
    private boolean expiryScheduled;
    private boolean expired;
    private Handler handler;

    protected AdConfig config;

    Ad(AdConfig adConfig) {
        config = adConfig;

        cpm = config.getCpm();
        // Seconds since the epoch: the config's expire time plus the current time in seconds,
        // truncated. For example, 3600 added at 1,000,000,000.4 s gives 1,000,003,600.
        expireTime = (long) (config.getExpireTime() + System.currentTimeMillis() / 1000.0);
    }

    public AdapterConfig getAdapterConfig() {
        return config.getAdapterConfig();
    }

    public void setUiTag(String uiTag) {
        this.uiTag = uiTag;
    }

    public float getCpm() {
        return cpm;
    }

    public void setListener(final StateListener listener) {
        // new Handler() binds to the calling thread's Looper, so a caller passing a listener must
        // be on a Looper thread, and onExpired is later delivered there. A null listener leaves no
        // handler, so onExpired is not posted.
        final Handler callbackHandler = listener == null? null : new Handler();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                stateListener = listener;
                Ad.this.handler = callbackHandler;
                if (listener == null) {
                    cancelExpiry();
                } else {
                    scheduleExpiry();
                }
            }
        });
    }

    public void setTimeoutListener(final TimeoutListener listener) {
        // With a negative loadTimeout the call does nothing at all; the listener is not even
        // stored.
        if (loadTimeout >= 0) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    timeoutListener = listener;
                    if (listener == null) {
                        cancelTimeout();
                    } else {
                        scheduleTimeout();
                    }
                }
            });
        }
    }

    private void scheduleTimeout() {
        // Only one timeout is armed per ad. Setting another listener later swaps the callback
        // target but keeps the original deadline.
        if (!timeoutScheduled) {
            timeoutScheduled = true;
            timeoutTimer = new HandlerTimer();
            timeoutTimer.schedule(new Runnable() {
                @Override
                public void run() {
                    if (timeoutListener != null) {
                        timeoutListener.onTimeout(Ad.this);
                    }
                }
            }, loadTimeout);
        }
    }

    private void cancelTimeout() {
        timeoutScheduled = false;
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    private void cancelExpiry() {
        expiryScheduled = false;
        if (expiryTimer != null) {
            expiryTimer.cancel();
            expiryTimer = null;
        }
    }

    private void scheduleExpiry() {
        // Repeated non-null setListener calls keep the first expiry schedule. Clearing the
        // listener resets the flag, so the next listener reschedules from the current time.
        if (!expiryScheduled) {
            expiryScheduled = true;
            if (expiryTimer != null) {
                expiryTimer.cancel();
                expiryTimer = null;
            }

            // 过期，回调listener
            int remainTime = (int) (expireTime - System.currentTimeMillis() / 1000);
            if (remainTime > 10) {
                remainTime -= 10;
            }
            if (remainTime < 0) {
                remainTime = 0;
            }
            expiryTimer = new HandlerTimer();
            expiryTimer.schedule(new Runnable() {
                @Override
                public void run() {
                    onExpired();
                }
            }, remainTime * 1000);
        }
    }

    /**
     * Notifies expiring, then after 10 s sets expired and reports onExpired through the caller's
     * handler.
     */
    private void onExpired() {
        if (stateListener != null) {
            stateListener.onExpiring(Ad.this);
        }

        // 过期的广告保留10秒，然后标记过期并回调listener
        if (expiryTimer != null) {
            // Cancels the timer whose callback is running now, before replacing it with the
            // ten-second grace timer.
            expiryTimer.cancel();
        }
        expiryTimer = new HandlerTimer();
        expiryTimer.schedule(new Runnable() {
            @Override
            public void run() {
                // Set before notifying, so isExpired reports true from here even if the wall-clock
                // check alone would not.
                expired = true;

                Analytics.logEvent("acb_zoho_native_effect", "expire", "{" + getConfig().getPlacement() + "}");
                Analytics.logEvent("AcbAd_Expire", getConfig().getPlacement(), getAdapterConfig().getAdapterName());

                if (stateListener != null && handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again because release may clear the listener between the
                            // post and this run.
                            if (stateListener != null) {
                                stateListener.onExpired(Ad.this);
                            }
                        }
                    });
                }
            }
        }, 10 * 1000);
    }

    /**
     * Listeners are dropped immediately on the calling thread, so pending callbacks that check
     * them stay silent. The expiry timer is cancelled later on the main looper through
     * cancelTimer, which ViewAd extends to clear its click listener.
     */
    public void release() {
        stateListener = null;
        timeoutListener = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                cancelTimer();
            }
        });
    }

    protected void cancelTimer() {
        if (expiryTimer != null) {
            expiryTimer.cancel();
            expiryTimer = null;
        }
    }

    @Override
    public abstract boolean equals(Object obj);

    public long getExpireTime() {
        return expireTime;
    }

    public boolean isExpired() {
        // expireTime is in seconds, hence the multiply. For example, expireTime 1,000,003,600
        // counts as expired once currentTimeMillis exceeds 1,000,003,600,000, or earlier if the
        // grace timer has set the flag.
        return expired || expireTime * 1000 < System.currentTimeMillis();
    }

    public String getAdType() {
        return "";
    }

    public void preCacheIcon() {

    }

    public void preCacheImage() {

    }

    public String describe() {
        return "vendor=" + getAdapterConfig() + ", cpm=" + getCpm() + ", expireTime=" + (int) getExpireTime();
    }

    public AdConfig getConfig() {
        return config;
    }
}
