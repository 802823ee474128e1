/*
 * Builds the lock screen's main page: a time and weather theme area, a sliding drawer with a blank
 * handle, camera and photo shortcuts, an ad slot and a NotificationPanel whose item count decides
 * whether the window's background cover may change. While the drawer is closed, frame touches go
 * to the slide-up-unlock listener and the shortcut touches go to the left and right listeners.
 * While it is open, a tap outside it closes it. Drawer slide progress drives the alpha of the
 * background cover, theme, ad and bottom area. Event-bus events, registered on attach and removed
 * on detach, handle screen on and off and add or remove the black hole and quick app edit
 * overlays.
 */
package com.jalmelor.lockscreen.lockscreen.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmelor.lockscreen.lockscreen.LockScreenConfig;
import com.jalmelor.lockscreen.lockscreen.LockScreenManager;
import com.jalmelor.lockscreen.lockscreen.LockScreenWindow;
import com.jalmelor.lockscreen.lockscreen.NotificationAnimator;
import com.jalmelor.lockscreen.lockscreen.NotificationManager;
import com.jalmelor.lockscreen.lockscreen.boost.BlackHoleBoostView;
import com.jalmelor.lockscreen.lockscreen.charging.ChargingManager;
import com.jalmelor.lockscreen.lockscreen.guide.GuideInfo;
import com.jalmelor.lockscreen.lockscreen.quickapp.QuickAppEditView;
import com.jalmelor.lockscreen.theme.ThemeContainer;
import com.jalmelor.lockscreen.theme.ThemeManager;
import com.jalmelor.lockscreen.theme.WeatherIconHintView;
import com.jalmelor.lockscreen.util.AnimatorUtils;
import com.jalmelor.lockscreen.util.DisplayUtils;
import com.jalmelor.lockscreen.EventLogger;
import com.jalmelor.lockscreen.util.GoogleAnalyticsUtils;
import com.jalmelor.lockscreen.util.LockScreenPrefs;
import com.jalmelor.lockscreen.util.ResultReporter;
import com.jalmelor.lockscreen.util.SystemUtils;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

public class MainFrame extends RelativeLayout implements SlidingDrawer.OnDrawerListener, com.tormerio.commons.event.Listener {

    /**
     * Set through setLockScreenWindow. Several paths check it for null, but the theme click
     * handler calls it directly.
     */
    public LockScreenWindow lockScreenWindow;
    public ThemeContainer themeContainer;
    /**
     * Created in onFinishInflate. While it holds any item, setBackgroundAlpha ignores changes and
     * closeDrawer skips the background fade.
     */
    public NotificationPanel recentAppsController;

    private SlidingDrawer slidingDrawer;
    private RelativeLayout bottomOperationArea;
    private TextView unlockText;
    private View unlockImage;
    /**
     * Kept in step by onDrawerToggled. It chooses how dispatchTouchEvent and the frame touch
     * listener route each event.
     */
    private boolean drawerOpened = false;
    private View blankHandle;
    private View cameraContainer;
    private View photoContainer;
    private BlackHoleBoostView blackHoleView;
    private QuickAppEditView quickAppEditView;
    /**
     * While this or blackHoleShowing is true, a tap outside the open drawer does not close it.
     */
    private boolean quickAppEditShowing = false;
    private boolean blackHoleShowing = false;
    /**
     * Last alpha given to the window cover. It is where animateBackgroundAlpha starts.
     */
    private float backgroundAlpha = 0f;
    /**
     * Margin from the inflated layout, captured once and reapplied by updatePadding.
     */
    private int bottomMargin;
    private View.OnTouchListener leftSlidingUpTouchListener;
    private View.OnTouchListener rightSlidingUpTouchListener;
    private View.OnTouchListener slidingUpUnlockTouchListener;
    private WeatherIconHintView weatherHintView;
    private LinearLayout weatherHintContainer;
    private boolean showUnlockText = true;


    private ValueAnimator backgroundAnimator;

    private LockScreenWindow.DisallowInterceptListener viewPagerDisallowListener;

    public boolean weatherDetailShown = false;

    public RelativeLayout adContainer;
    private com.bravoria.expressads.AcbExpressAdView expressAdView;
    private boolean adLoaded;

    /**
     * Each constructor hands this frame to the NotificationAnimator singleton, which onDrawerSlide
     * feeds with slide progress.
     */
    public MainFrame(Context context) {
        super(context);
        NotificationAnimator.getInstance().setMainFrame(this);
    }

    public MainFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        NotificationAnimator.getInstance().setMainFrame(this);
    }

    /**
     * Looks up child views by id, so it needs a layout that contains all of them. It ends by
     * pinning the drawer handle.
     */
    protected void onFinishInflate() {
        super.onFinishInflate();

        themeContainer = (ThemeContainer) findViewById(R.id.time_weather_frame);
        weatherHintView = (WeatherIconHintView) themeContainer.findViewById(R.id.weather_hint_view);
        weatherHintContainer = (LinearLayout) themeContainer.findViewById(R.id.weather_hint_container);
        // The hint shows only until the weather view has been clicked once, and only under the
        // theme named "defaulttheme".
        if (!LockScreenPrefs.isWeatherViewClicked() && ThemeManager.getInstance().getCurrentTheme().getName().equals("defaulttheme")) {
            showWeatherHint();
        }
        // A click opens page 2 of the window and records the click, so the hint is not shown
        // again.
        themeContainer.setOnThemeClickListener(new ThemeContainer.OnThemeClickListener() {

            @Override
            public void onClick() {
                weatherDetailShown = true;
                lockScreenWindow.setPage(2, true);

                hideWeatherHint();
                LockScreenPrefs.setWeatherViewClicked(true);
                EventLogger.logEvent("Weather_Detail_Show", "FROM", "Click");

                GoogleAnalyticsUtils.trackEvent(327, "Click");

            }

        });

        blankHandle = findViewById(R.id.blank_handle);
        blankHandle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidingDrawer.open();
            }
        });

        cameraContainer = findViewById(R.id.camera_container);
        // On ACTION_DOWN it reports the touch. If the flashlight is on, it shows a toast and
        // reports a failure. Events reach the right listener only while the flashlight is off.
        // Returning true keeps the rest of the gesture coming to this view.
        cameraContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ResultReporter.report(6, "", true);
                        if (com.tormerio.flashlight.Flashlight.getInstance().isOn()) {
                            ThemeAppliedToast.makeText(com.tormerio.app.framework.AppContext.getContext(), R.string.mainfram_open_camera_failed, Toast.LENGTH_SHORT).show();
                            ResultReporter.report(7, "Fail", true);
                        }
                        break;
                }
                if (!com.tormerio.flashlight.Flashlight.getInstance().isOn() && rightSlidingUpTouchListener != null) {
                    rightSlidingUpTouchListener.onTouch(v, event);
                }
                return true;
            }
        });

        photoContainer = findViewById(R.id.photo_container);
        // Reports each ACTION_DOWN, then forwards every event to the left listener if one is set.
        photoContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ResultReporter.report(8, "", true);
                        break;
                }
                if (leftSlidingUpTouchListener != null) {
                    leftSlidingUpTouchListener.onTouch(v, event);
                }
                return true;
            }
        });

        // While the drawer is closed, every event reaching the frame itself goes to the unlock
        // listener and is consumed. While it is open, it returns false and nothing is forwarded.
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean consumed = false;
                if (!drawerOpened) {
                    if (slidingUpUnlockTouchListener != null) {
                        slidingUpUnlockTouchListener.onTouch(v, event);
                    }
                    consumed = true;
                }
                return consumed;
            }
        });

        slidingDrawer = (SlidingDrawer) findViewById(R.id.operation_area);
        slidingDrawer.setListener(this);
        bottomOperationArea = (RelativeLayout) findViewById(R.id.bottom_operation_area);
        bottomMargin = ((LayoutParams) bottomOperationArea.getLayoutParams()).bottomMargin;
        unlockText = (TextView) findViewById(R.id.unlock_text);
        unlockImage = findViewById(R.id.unlock_image);
        recentAppsController = new NotificationPanel(this);

        adContainer = (RelativeLayout) findViewById(R.id.rl_ad_container);

        resetBlankHandle();
    }

    /**
     * Called on every attach. The first call builds the ad view and its listener. Later calls only
     * tell the existing view it is shown again.
     */
    private void loadExpressAd() {
        if(expressAdView == null) {
            expressAdView = new com.bravoria.expressads.AcbExpressAdView(getContext(), "Fuse");
            expressAdView.setExpressAdViewListener(new com.bravoria.expressads.AcbExpressAdView.ExpressAdViewListener() {
                @Override
                public void onAdShown(com.bravoria.expressads.AcbExpressAdView adView) {
                    adLoaded = true;
                }

                @Override
                public void onAdClicked(com.bravoria.expressads.AcbExpressAdView adView) {
                    // An ad click refreshes the lock screen manager.
                    LockScreenManager.getInstance().refresh();
                }
            });
        } else{
            expressAdView.onShown();
        }

    }

    /**
     * Releases what the frame's views registered with process-wide managers, once the lock window
     * is discarded.
     */
    public void release() {
        themeContainer.release();
        if (expressAdView != null) {
            expressAdView.destroy();
        }
    }

    /**
     * Adds the ad view only when it has no parent yet, so repeated attaches do not add it twice.
     */
    private void attachAdView(){
        if(expressAdView != null && expressAdView.getParent() ==null){
            adContainer.addView(expressAdView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Mode 0 shows the text hint. Any other value shows the image hint instead.
     */
    public void setUnlockMode(int unlockMode) {
        if (unlockMode == 0) {
            showUnlockText = true;
            unlockText.setVisibility(VISIBLE);
            unlockImage.setVisibility(GONE);
        } else {
            showUnlockText = false;
            unlockText.setVisibility(GONE);
            unlockImage.setVisibility(VISIBLE);
        }
    }

    /**
     * Runs after the first layout pass. It restores the captured bottom margin and sets dp
     * paddings converted for the screen density. The text padding is applied only in text mode.
     * The final setLayoutParams makes the margin change take effect.
     */
    private void updatePadding() {
        RelativeLayout.LayoutParams params = (LayoutParams) bottomOperationArea.getLayoutParams();
        params.bottomMargin = bottomMargin;

        if(showUnlockText) {
            unlockText.setPadding(0, 0, 0, DisplayUtils.dpToPx(getContext(), 60f));
        }

        unlockImage.setPadding(0, 0, 0, DisplayUtils.dpToPx(getContext(), 120f));

        photoContainer.setPadding(DisplayUtils.dpToPx(getContext(), 10f), DisplayUtils.dpToPx(getContext(), 10f),
                DisplayUtils.dpToPx(getContext(), 20f), DisplayUtils.dpToPx(getContext(), 10f));
        cameraContainer.setPadding(DisplayUtils.dpToPx(getContext(), 20f), DisplayUtils.dpToPx(getContext(), 10f),
                DisplayUtils.dpToPx(getContext(), 10f), DisplayUtils.dpToPx(getContext(), 10f));

        bottomOperationArea.setLayoutParams(params);

    }

    @Override
    public void showBottomOperationArea() {
        bottomOperationArea.setVisibility(VISIBLE);
    }

    /**
     * Opening hides the bottom area and handle, broadcasts the open event and marks the ad hidden.
     * Closing restores the handle and marks the ad shown. The bottom area becomes visible again
     * only through showBottomOperationArea, resetState or restoreState.
     */
    @Override
    public void onDrawerToggled(boolean isOpen) {
        drawerOpened = isOpen;
        if (drawerOpened) {
            bottomOperationArea.setVisibility(INVISIBLE);
            blankHandle.setVisibility(View.INVISIBLE);
            com.tormerio.commons.event.EventManager.sendEvent("EVENT_SLIDING_DRAWER_OPENED");

            if(expressAdView != null){
                expressAdView.onHidden();
            }

        } else {
            blankHandle.setVisibility(View.VISIBLE);
            com.tormerio.commons.event.EventManager.sendEvent("EVENT_SLIDING_DRAWER_CLOSED");
            if(expressAdView != null){
                expressAdView.onShown();
            }

        }
    }

    /**
     * With p = relativePosition / range, the cover alpha becomes 1 - p (negative positions count
     * as 0), the theme alpha 0.4 + 0.6p and the ad alpha p. At p = 1 the cover is 0 and the theme
     * is opaque, the same state resetState sets.
     */
    @Override
    public void onDrawerSlide(float relativePosition, float range) {
        setBackgroundAlpha(1f - (relativePosition < 0 ? 0 : relativePosition / range));
        themeContainer.setAlpha(0.4f + (relativePosition / range) * 0.6f);

        adContainer.setAlpha(relativePosition/range);

        float offset = DisplayUtils.dpToPx(getContext(), 24f);
        // The bottom area fades only within the last 24 dp of travel. For example, with range 600
        // px and a 72 px offset: position 600 gives 1, position 564 gives (72 - 36) / 72 = 0.5,
        // and 528 or less clamps to 0.
        float alpha = (offset + relativePosition - range) / offset;
        alpha = alpha < 0 ? 0 : alpha;
        alpha = alpha > 1 ? 1 : alpha;
        bottomOperationArea.setAlpha(alpha);

        NotificationAnimator.getInstance().updateSlideProgress(relativePosition / range);

    }

    /**
     * Ignored until a window is set or while the panel has items. When ignored, backgroundAlpha
     * keeps its old value.
     */
    private void setBackgroundAlpha(float alpha) {
        if (lockScreenWindow != null && recentAppsController.getItemCount() == 0) {
            backgroundAlpha = alpha;
            lockScreenWindow.setBackgroundCoverAlpha(alpha);
        }
    }

    /**
     * Requests a notification refresh so the panel can fill once a window exists.
     */
    public void setLockScreenWindow(LockScreenWindow lockScreenWindow) {
        this.lockScreenWindow = lockScreenWindow;
        com.tormerio.commons.event.EventManager.sendEvent("NOTIFICATION_REFRESH_REQUEST");
    }

    public void setRightSlidingUpTouchListener(View.OnTouchListener l) {
        rightSlidingUpTouchListener = l;
    }

    public void setSlidingUpUnlockTouchListener(View.OnTouchListener l) {
        slidingUpUnlockTouchListener = l;
    }

    public void setLeftSlidingUpTouchListener(View.OnTouchListener l) {
        leftSlidingUpTouchListener = l;
    }

    /**
     * The same listener is shared with the drawer and the panel. dispatchTouchEvent also uses it
     * while the drawer is open.
     */
    public void setViewPagerRequestDisallowInterceptTouchEventListener(LockScreenWindow.DisallowInterceptListener listener) {
        viewPagerDisallowListener = listener;
        slidingDrawer.setViewPagerRequestDisallowInterceptTouchEventListener(viewPagerDisallowListener);
        recentAppsController.setViewPagerDisallowInterceptListener(viewPagerDisallowListener);
    }

    public void setOnRecentAppListener(RecentAppListener listener) {
        if (recentAppsController != null) {
            recentAppsController.setItemActionListener(listener);
        }
    }

    /**
     * Cancels any running fade, then animates over 300 ms from the current backgroundAlpha to 1 or
     * 0. Each step also sets the theme alpha to 1 - 0.6 * value, so value 1 gives 0.4, matching
     * onDrawerSlide. backgroundAlpha is updated even when setBackgroundAlpha ignores the value, so
     * the next fade starts from it.
     */
    private void animateBackgroundAlpha(final boolean isIn) {
        if (backgroundAnimator != null && backgroundAnimator.isRunning()) {
            backgroundAnimator.cancel();
        }

        backgroundAnimator = ValueAnimator.ofFloat(backgroundAlpha, isIn ? 1f : 0f);
        backgroundAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                setBackgroundAlpha(value);
                themeContainer.setAlpha(1f - (1f - 0.4f) * value);
                backgroundAlpha = value;
            }
        });
        backgroundAnimator.setDuration(300);
        backgroundAnimator.start();
    }

    /**
     * Both hint views come from findViewById and may be null. In that case nothing happens.
     */
    public void showWeatherHint() {
        if (weatherHintContainer != null && weatherHintView != null) {
            weatherHintContainer.setVisibility(VISIBLE);
            weatherHintView.startAnimation();
        }
    }

    public void hideWeatherHint() {
        if (weatherHintContainer != null && weatherHintView != null) {
            weatherHintContainer.setVisibility(GONE);
            weatherHintView.stopAnimation();
        }
    }

    /**
     * There are three cases. With the drawer closed, dispatch is normal. With it open, an
     * ACTION_DOWN outside the drawer closes it and is swallowed, unless an overlay is showing.
     * Otherwise the pager is blocked from intercepting during down and move and released on up and
     * cancel, so paging cannot take the gesture from the drawer.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean dispatched;
        if (!drawerOpened) {
            dispatched = super.dispatchTouchEvent(ev);
        } else if (ev.getAction() == MotionEvent.ACTION_DOWN && !SystemUtils.isTouchInView(slidingDrawer, ev)
                && !blackHoleShowing && !quickAppEditShowing) {
            closeDrawer();
            dispatched = true;
        } else {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_DOWN:
                    if (viewPagerDisallowListener != null) {
                        viewPagerDisallowListener.setDisallowIntercept(true);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (viewPagerDisallowListener != null) {
                        viewPagerDisallowListener.setDisallowIntercept(false);
                    }
                    break;
            }
            dispatched = super.dispatchTouchEvent(ev);
        }
        return dispatched;
    }

    /**
     * Fades the cover out only when the panel is empty, the same condition setBackgroundAlpha
     * checks. The drawer close is then animated.
     */
    public void closeDrawer() {
        if (recentAppsController.getItemCount() == 0) {
            animateBackgroundAlpha(false);
        }
        slidingDrawer.close(true);
    }

    /**
     * Each event ID handled here is one registered in onAttachedToWindow.
     */
    @Override
    public void onEvent(String eventID, com.tormerio.commons.log.Event bundle) {
        switch (eventID) {
            // Screen on: shows the theme, requests a notification refresh and re-adds the theme
            // when the panel is empty. It also resumes charging, re-shows the weather hint if
            // still needed and tells the window the frame is shown.
            case "ACTION_SCREEN_ON":
                themeContainer.setVisibility(VISIBLE);
                if (recentAppsController != null) {
                    com.tormerio.commons.event.EventManager.sendEvent("NOTIFICATION_REFRESH_REQUEST");
                    if (recentAppsController.getItemCount() == 0) {
                        themeContainer.dispatchThemeAdded();
                    }
                    if (recentAppsController.chargingView != null) {
                        recentAppsController.chargingView.resumeCharging();
                    }
                }
                if (!LockScreenPrefs.isWeatherViewClicked() && ThemeManager.getInstance().getCurrentTheme().getName().equals("defaulttheme")) {
                    showWeatherHint();
                }
                if (lockScreenWindow != null) {
                    lockScreenWindow.onMainFrameShown();
                }
                break;
            case "ACTION_SCREEN_OFF":
                // Screen off: requires the password again, removes the theme and resets the
                // window. It hides the theme when the panel is empty and pauses charging. It then
                // calls the three window callbacks in the order shown.
                LockScreenPrefs.setPasswordNeeded(true);
                hideWeatherHint();
                themeContainer.dispatchThemeRemoved();
                if (lockScreenWindow != null) {
                    lockScreenWindow.onWeatherFrameHidden();
                    lockScreenWindow.resetState();
                }
                if (recentAppsController != null) {
                    if (recentAppsController.getItemCount() == 0) {
                        themeContainer.setVisibility(GONE);
                    }
                    if (recentAppsController.chargingView != null) {
                        recentAppsController.chargingView.pauseCharging();
                    }
                }
                if (lockScreenWindow != null) {
                    lockScreenWindow.onMainFrameShown();
                    lockScreenWindow.onWeatherFrameResumed();
                    lockScreenWindow.onWeatherFrameStopped();
                }
                break;
            case "notification_event_hide_lock_screen":
                // The charging view is removed only when the device is no longer charging.
                if (recentAppsController != null && !ChargingManager.getInstance().isCharging()) {
                    recentAppsController.removeChargingView();
                    NotificationManager.getCurrentInstance().setChargingShown(false);
                }
                break;
            case "notification_event_scroll_to_top":
                // From any page other than 0 it goes to page 1, then scrolls the notification list
                // to just below its header.
                if (lockScreenWindow != null && lockScreenWindow.getCurrentPage() != 0) {
                    lockScreenWindow.setPage(1, true);
                }
                if (recentAppsController != null && recentAppsController.listView != null) {
                    recentAppsController.listView.setSelectionAfterHeaderView();
                }
                break;
            case "EVENT_SHOW_BLACK_HOLE":
                // The flag stops a second overlay from being added. The view fills the frame and
                // is added last, so it draws on top.
                if (!blackHoleShowing) {
                    blackHoleView = new BlackHoleBoostView(getContext());
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    addView(blackHoleView, params);
                    blackHoleShowing = true;
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The null check covers a hide event that arrives during the 500 ms
                            // delay.
                            if (blackHoleView != null) {
                                blackHoleView.playEntranceAnimation();
                            }
                        }
                    }, 500);
                }
                break;
            case "EVENT_HIDE_BLACK_HOLE":
                if (blackHoleShowing) {
                    if (blackHoleView != null) {
                        removeView(blackHoleView);
                        blackHoleView = null;
                    }
                    blackHoleShowing = false;
                }
                break;
            case "EVENT_SHOW_QUICK_APP_EDIT":
                // Adds a full-size edit overlay once. It stays until the matching hide event.
                if (!quickAppEditShowing) {
                    quickAppEditView = new QuickAppEditView(getContext());
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    addView(quickAppEditView, params);
                    quickAppEditShowing = true;
                }
                break;
            case "EVENT_HIDE_QUICK_APP_EDIT":
                if (quickAppEditShowing) {
                    if (quickAppEditView != null) {
                        removeView(quickAppEditView);
                        quickAppEditView = null;
                    }
                    quickAppEditShowing = false;
                }
                break;
        }
    }

    /**
     * Registers for the eight events that onEvent handles. The ad is loaded before it is attached,
     * so attachAdView has a view to add.
     */
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        resetBlankHandle();
        com.tormerio.commons.event.EventManager.addListener("ACTION_SCREEN_ON", this);
        com.tormerio.commons.event.EventManager.addListener("ACTION_SCREEN_OFF", this);
        com.tormerio.commons.event.EventManager.addListener("notification_event_hide_lock_screen", this);
        com.tormerio.commons.event.EventManager.addListener("notification_event_scroll_to_top", this);
        com.tormerio.commons.event.EventManager.addListener("EVENT_SHOW_BLACK_HOLE", this);
        com.tormerio.commons.event.EventManager.addListener("EVENT_HIDE_BLACK_HOLE", this);
        com.tormerio.commons.event.EventManager.addListener("EVENT_SHOW_QUICK_APP_EDIT", this);
        com.tormerio.commons.event.EventManager.addListener("EVENT_HIDE_QUICK_APP_EDIT", this);
        // One-shot listener: it removes itself (the old method name is used below API 16), then
        // runs once the views have sizes.
        bottomOperationArea.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    bottomOperationArea.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    bottomOperationArea.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                updatePadding();
                // Moves the drawer down by its height minus the handle height, so only the handle
                // stays on screen.
                slidingDrawer.setTranslationY(slidingDrawer.getHeight() - blankHandle.getHeight());
                resetBlankHandle();
                fadeIn();
            }
        });
        requestFocus();


        loadExpressAd();
        attachAdView();

        if (recentAppsController != null) {
            recentAppsController.registerEvents();
        }
    }

    /**
     * removeListener(this) drops all eight registrations at once. The ad is only marked hidden
     * here.
     */
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        com.tormerio.commons.event.EventManager.removeListener(this);

        if (recentAppsController != null) {
            recentAppsController.unregisterEvents();
        }

        if(expressAdView != null){
            expressAdView.onHidden();
        }
    }

    /**
     * Starts the frame at alpha 0 and fades it in over 960 ms.
     */
    private void fadeIn() {
        AnimatorSet animatorSet = new AnimatorSet();
        setAlpha(0);
        Animator anim = AnimatorUtils.createAnimator(this, PropertyValuesHolder.ofFloat(View.ALPHA, 1f));
        anim.setDuration(960);
        animatorSet.playTogether(anim);
        animatorSet.start();
    }

    private void resetBlankHandle() {
        blankHandle.setVisibility(View.VISIBLE);
        slidingDrawer.setHandle(R.id.blank_handle, 0);
    }

    /**
     * Called when the screen turns off. It closes the drawer and restores the bottom area at once.
     * It hides the edit content but keeps the overlay and its flag. The cover and theme are reset
     * only when the config does not lock the background.
     */
    public void resetState() {
        if (drawerOpened) {
            closeDrawer();
            bottomOperationArea.setVisibility(VISIBLE);
            blankHandle.setVisibility(View.VISIBLE);
            bottomOperationArea.setAlpha(1f);
        }
        if (quickAppEditShowing) {
            quickAppEditView.setEditShown(false);
        }
        resetBlankHandle();
        if (!LockScreenConfig.getInstance().isBackgroundLocked()) {
            backgroundAlpha = 0f;
            setBackgroundAlpha(0f);
            themeContainer.setAlpha(1f);
        }
    }

    /**
     * Reverses resetState. If the edit overlay exists, its content is shown again. While the black
     * hole overlay shows, nothing changes. Otherwise the drawer is closed, or, if already closed,
     * the handle and background are reset.
     */
    public void restoreState() {
        if (quickAppEditShowing) {
            quickAppEditView.setEditShown(true);
        } else if (!blackHoleShowing) {
            if (drawerOpened) {
                closeDrawer();
                bottomOperationArea.setVisibility(VISIBLE);
                bottomOperationArea.setAlpha(1f);
            } else {
                resetBlankHandle();
                if (!LockScreenConfig.getInstance().isBackgroundLocked()) {
                    backgroundAlpha = 0f;
                    setBackgroundAlpha(0f);
                    themeContainer.setAlpha(1f);
                }
            }
        }
    }

    /**
     * Closes any swiped-open items in the panel, then asks for a fresh notification list.
     */
    public void releaseRecentApps() {
        if (recentAppsController != null) {
            recentAppsController.closeSwipeItems();
            // A card swiped right for the unlock page comes back when the unlock is given up.
            com.tormerio.commons.event.EventManager.sendEvent("NOTIFICATION_REFRESH_REQUEST");
        }
    }

    /**
     * Passed through setOnRecentAppListener to the panel, which calls it with the GuideInfo of the
     * chosen item.
     */
    public interface RecentAppListener {
        void onAppSelected(GuideInfo guideInfo);
    }
}
