/*
 * Animates the notification list, the recent-apps list and its clear-all view, in and out over the
 * main frame, and toggles the ad container the opposite way. A single shared instance keeps the
 * frame and three flags: notificationShown, animating and pendingRequest. A show or hide that
 * arrives mid-animation only sets pendingRequest. When that animation ends, the request is
 * replayed one second later as the opposite action: a hide after a show, a show after a hide. A
 * call that finds the target state already reached cancels that queued replay. setMainFrame must
 * be called before the fade and slide methods, which use the frame without checking it.
 */
package com.jalmelor.lockscreen.lockscreen;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.jalmelor.lockscreen.util.LockScreenPrefs;
import com.jalmelor.lockscreen.lockscreen.view.MainFrame;
import com.tormerio.commons.log.Logger;

public class NotificationAnimator {

    private MainFrame mainFrame;
    /**
     * Set as soon as a show or hide starts, not when its animation finishes.
     */
    private boolean notificationShown = false;
    private boolean animating = false;
    /**
     * Records only that some request came in during an animation, not whether it was a show or a
     * hide.
     */
    private boolean pendingRequest = false;
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * The queued runnables are kept as fields so removeCallbacks can cancel exactly these
     * instances.
     */
    private final Runnable queuedHide = new Runnable() {
        @Override
        public void run() {
            hideNotification();
        }
    };
    private final Runnable queuedShow = new Runnable() {
        @Override
        public void run() {
            showNotification(true);
        }
    };

    public static NotificationAnimator getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void setMainFrame(MainFrame mainFrame) {
        this.mainFrame = mainFrame;
        // A new frame starts in the hidden state; animating and pendingRequest are left as they
        // are.
        notificationShown = false;
    }

    public void showNotification(boolean showBundleWindow){
        Logger.error("notification appear start!");
        // A plain show when already shown cancels any queued hide and drops a pending one.
        // showBundleWindow true skips this check and replays the animation.
        if (notificationShown && !showBundleWindow) {
            Logger.error("notification appear but already has notifications!");
            pendingRequest = false;
            uiHandler.removeCallbacks(queuedHide);
            return;
        }
        if (mainFrame == null) {
            Logger.error("notification appear but mainframe not initialized!");
            return;
        }
        // The call is not performed here; the end of the running animation turns pendingRequest
        // into a delayed opposite action.
        if(animating){
            pendingRequest = true;
            return;
        }
        animating = true;
        // The dismissable count is captured once, so the clear-all fade follows the count at call
        // time even if items change before the fade runs.
        final boolean hasUnfixedItems = mainFrame.recentAppsController.getDismissableCount() > 0;
        // Show timeline: at once, clear-all is prepared at alpha 0 and the theme is packed. At 300
        // ms the window opens, unless showBundleWindow is set. At 600 ms a 400 ms fade-in starts,
        // so animating clears at about 1000 ms.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                Logger.error("notification appear and unfixed item is " + hasUnfixedItems);
                if(hasUnfixedItems) {
                    mainFrame.recentAppsController.clearAllView.setAlpha(0.0f);
                    mainFrame.recentAppsController.clearAllView.setVisibility(View.VISIBLE);
                }
                mainFrame.themeContainer.dispatchThemePacked();
            }
        });
        if(!showBundleWindow) uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mainFrame.lockScreenWindow.showWindow();
            }
        }, 300);

        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mainFrame.recentAppsController.listView.setAlpha(0.0f);
                mainFrame.recentAppsController.listView.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the ad container's layout space while the list covers it.
                mainFrame.adContainer.setVisibility(View.INVISIBLE);

                ValueAnimator bgAnim = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(400);
                bgAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (float) animation.getAnimatedValue();
                        mainFrame.recentAppsController.listView.setAlpha(value);
                        if (hasUnfixedItems) {
                            mainFrame.recentAppsController.clearAllView.setAlpha(value);
                        }
                    }

                });

                bgAnim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animating = false;

                        if (pendingRequest) {
                            pendingRequest = false;
                            // A request that came during the show is replayed as a hide 1000 ms
                            // after the fade ends.
                            uiHandler.postDelayed(queuedHide, 1000);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                bgAnim.start();
            }
        },600);
        // Set before the posted steps run, so later calls during the first second already see the
        // shown state.
        notificationShown = true;
    }

    public void hideNotification(){
        Logger.error("notification disappear start!");
        if (!notificationShown) {
            Logger.error("notification disappear but has no notifications!");
            pendingRequest = false;
            uiHandler.removeCallbacks(queuedShow);
            return;
        }
        if (mainFrame == null) {
            Logger.error("notification disappear but mainframe not initialized!");
            return;
        }
        if(animating){
            pendingRequest = true;
            return;
        }
        animating = true;
        // Unlike the show, the hide starts its 400 ms fade-out at once, with no posted delays.
        mainFrame.themeContainer.dispatchThemeUnpacked();
        // The list emptying must not take the lock screen down (that would unlock the device), so
        // the window is left as it is; showNotification(true) does not open it either.
        ValueAnimator animBg = ValueAnimator.ofFloat(1.0f, 0.0f).setDuration(400);
        animBg.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                mainFrame.recentAppsController.listView.setAlpha(value);
                // The count is re-read on each frame here, so clear-all fades only while
                // dismissable items remain.
                if (mainFrame.recentAppsController.getDismissableCount() > 0) {
                    mainFrame.recentAppsController.clearAllView.setVisibility(View.VISIBLE);
                    mainFrame.recentAppsController.clearAllView.setAlpha(value);
                }
            }
        });
        animBg.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // After the fade the list and clear-all are removed from layout and the ad
                // container comes back.
                mainFrame.recentAppsController.listView.setVisibility(View.GONE);
                mainFrame.recentAppsController.clearAllView.setVisibility(View.GONE);
                mainFrame.adContainer.setVisibility(View.VISIBLE);
                animating = false;
                if (pendingRequest) {
                    pendingRequest = false;
                    // A request queued during the hide becomes a show that leaves the window as
                    // it is, so a phone unlocked meanwhile stays unlocked.
                    uiHandler.postDelayed(queuedShow, 1000);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animBg.start();
        // Cleared immediately, so a show arriving during this fade is queued as pending rather
        // than skipped.
        notificationShown = false;
    }

    public void fadeOutItem(){
        // Fades clear-all from its current alpha to 0 over 300 ms, then makes it GONE. None of the
        // state flags change.
        ObjectAnimator imageOutAnim = ObjectAnimator.ofFloat(mainFrame.recentAppsController.clearAllView, "alpha", 0f).setDuration(300);
        imageOutAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mainFrame.recentAppsController.clearAllView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        imageOutAnim.start();
    }

    public void fadeInItem(){
        // Waits 1000 ms, then makes clear-all visible and fades it from its current alpha to 1
        // over 300 ms.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mainFrame.recentAppsController.clearAllView.setVisibility(View.VISIBLE);
                ObjectAnimator imageInAnim = ObjectAnimator.ofFloat(mainFrame.recentAppsController.clearAllView, "alpha", 1.0f).setDuration(300);
                imageInAnim.start();
            }
        }, 1000);
    }

    /**
     * Maps swipe progress straight to alpha, and acts only when notifications are enabled and
     * shown. For example, 0.05 is below 0.1 and hides both views, while 0.5 shows the list at
     * alpha 0.5. Clear-all is made visible only if dismissable items exist, though its alpha is
     * set either way.
     */
    public void updateSlideProgress(float swipeProgress){
        if (LockScreenPrefs.isNotificationEnabled()) {
            if (notificationShown) {
                if (swipeProgress < 0.1f) {
                    mainFrame.recentAppsController.listView.setVisibility(View.GONE);
                    mainFrame.recentAppsController.clearAllView.setVisibility(View.GONE);
                } else {
                    mainFrame.recentAppsController.listView.setVisibility(View.VISIBLE);
                    if (mainFrame.recentAppsController.getDismissableCount() > 0) {
                        mainFrame.recentAppsController.clearAllView.setVisibility(View.VISIBLE);
                    }
                    mainFrame.recentAppsController.listView.setAlpha(swipeProgress);
                    mainFrame.recentAppsController.clearAllView.setAlpha(swipeProgress);
                }
            }
        }
    }

    public boolean isNotificationShown() {
        return notificationShown;
    }

    /**
     * The holder class is initialized on the first getInstance call, and the JVM makes that
     * one-time creation thread-safe.
     */
    private static class InstanceHolder {
        private static final NotificationAnimator INSTANCE = new NotificationAnimator();
    }
}
