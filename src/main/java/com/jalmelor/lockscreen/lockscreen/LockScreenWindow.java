/*
 * Hosts the lock screen as a full-screen overlay view that it adds to and removes from the window
 * manager itself, around a three-page pager: page 0 holds the unlock frame, page 1 the main frame
 * and page 2 the weather frame. showWindow adds the overlay and returns to the main page, and
 * hideWindow leads, at once or after a dismiss animation, to removeWindow, which detaches the view
 * and clears any pending post-unlock action. Actions that need the device unlocked either run at
 * once when no gesture lock is active or switch to page 0 and run from the unlock frame's verify
 * listener. The pager background is a wallpaper layer under a black cover whose alpha follows page
 * scrolling, notification cover fades and wallpaper crossfades. Touch listeners on the main frame
 * slide the frame up to unlock, or slide the whole pager up to open settings or the camera.
 */
package com.jalmelor.lockscreen.lockscreen;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalmelor.lockscreen.LockScreenAppManager;
import com.jalmelor.lockscreen.SystemSettingManager;
import com.jalmelor.lockscreen.WallpaperManager;
import com.jalmelor.lockscreen.WeatherManager;
import com.jalmelor.lockscreen.lockscreen.charging.ChargingEventHandler;
import com.jalmelor.lockscreen.lockscreen.guide.GuideInfo;
import com.jalmelor.lockscreen.lockscreen.view.MainFrame;
import com.jalmelor.lockscreen.lockscreen.view.NoLeftSlideViewPager;
import com.jalmelor.lockscreen.lockscreen.view.StatusBar;
import com.jalmelor.lockscreen.lockscreen.view.UnlockFrame;
import com.jalmelor.lockscreen.lockscreen.view.WeatherFrame;
import com.jalmelor.lockscreen.lockscreen.weather.WeatherSettingsActivity;
import com.jalmelor.lockscreen.util.AppAccessChecker;
import com.jalmelor.lockscreen.util.DisplayUtils;
import com.jalmelor.lockscreen.EventLogger;
import com.jalmelor.lockscreen.util.GoogleAnalyticsUtils;
import com.jalmelor.lockscreen.util.LockScreenPrefs;
import com.jalmelor.lockscreen.util.ResultReporter;
import com.jalmelor.lockscreen.util.SystemUtils;
import com.jalmelor.lockscreen.view.LockViewPager;
import com.tormerio.app.framework.AppContext;
import com.tormerio.commons.event.EventManager;
import com.tormerio.commons.event.Listener;
import com.tormerio.commons.log.Event;
import com.tormerio.commons.log.Logger;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives brightness changes so the overlay window can follow them, and receives event-bus events
 * while attached so it can start settings screens or quick apps once the user has unlocked.
 */
@SuppressLint("InlinedApi")
public class LockScreenWindow extends FrameLayout implements SystemSettingManager.BrightnessListener, Listener {
    private final long fadeDelay = 600;
    /**
     * Duration in milliseconds of the drag-follow animations in both touch listeners.
     */
    private final long animDuration = 300;
    /**
     * Takes over the old background during a wallpaper crossfade and fades out while the new
     * background fades in.
     */
    private View bgCoverView;
    /**
     * Last value passed to setBackgroundCoverAlpha, in the range 0 to 1. While it is nonzero, page
     * scrolling leaves the cover alpha alone, so a faded-in notification cover is not overwritten
     * by a swipe.
     */
    private float coverAlpha = 0;
    /**
     * Listener waiting for the screen-on event before a deferred wallpaper crossfade starts. It is
     * kept in a field so a newer crossfade can unregister an older one and only one waits at a
     * time.
     */
    private Listener screenOnListener;
    /**
     * Navigation bar height, applied as bottom padding so the icon and the pages stay above the
     * bar.
     */
    private int bottomPadding = 0;
    /**
     * Set when the window is added in showWindow and cleared in removeWindow.
     */
    private boolean dismissPending = false;
    private MainFrame mainFrame;
    private WeatherFrame weatherFrame;
    private ImageView bottomIcon;
    // unlock mode
    public int pageMode = 0;
    /**
     * Callback handed to the recent-apps list view in initMainFrame; its shown methods move the
     * pager horizontally, open a notification after unlock, or reset the pager's swipe state.
     */
    private com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.f.b_2 swipeDismissCallback;
    /**
     * Despite its name, this listener reacts to wallpaper changes: it crossfades to the new
     * wallpaper or rebuilds the background.
     */
    private WallpaperManager.OnWallpaperChangedListener screenStateListener;
    /**
     * Handed to the unlock frame so it can change pages; the switch is instant in slide-up mode
     * and animated otherwise.
     */
    private PageSwitcher pageSwitcher;
    /**
     * Black layer over the wallpaper. Its alpha sets how dark the lock screen background looks,
     * from 51 on the main page up to 178.
     */
    private Drawable coverDrawable;
    private Drawable wallpaperDrawable;

    private UnlockFrame unlockFrame;
    private NoLeftSlideViewPager pager;
    /**
     * Forwards child requests to stop intercepting touches to the pager, so a drag inside a frame
     * is not taken over as a page swipe.
     */
    private DisallowInterceptListener viewPagerDisallowListener;
    private WeatherFrame.WeatherSettingListener weatherSettingListener;
    private MainFrame.RecentAppListener recentAppListener;
    /**
     * Page reported by the previous onPageSelected call, or -1 before the first selection.
     * hideWindow resets it so that a move to page 1 after the next show is not mistaken for
     * leaving the unlock page.
     */
    private int lastPage = -1;

    private WindowManager windowManager;
    private WindowManager.LayoutParams windowParams;
    /**
     * True only between a successful addView in showWindow and removeWindow. It guards both calls
     * and is also what isShown reports.
     */
    private boolean windowAdded;

    /**
     * Created on the thread that builds the view, so the delayed cleanup in animateBackground runs
     * on that thread.
     */
    private Handler handler = new Handler();

    /**
     * The four actions below are passed to runAfterUnlock, which runs them at once or only after
     * the unlock frame verifies the user.
     */
    private Runnable systemSettingsAction = new Runnable() {
        @Override
        public void run() {
            SystemUtils.openSystemSettings(getContext());
        }
    };

    private Runnable lockerSettingsAction = new Runnable() {
        @Override
        public void run() {
            SystemUtils.openMainSettingsPageThree(getContext());
        }
    };

    private Runnable mobileDataSettingsAction = new Runnable() {
        @Override
        public void run() {
            SystemUtils.openDataRoamingSettings(getContext(), true);
        }
    };

    private Runnable weatherSettingsAction = new Runnable() {
        @Override
        public void run() {
            // FLAG_ACTIVITY_NEW_TASK is needed because the view's context is not used as an
            // activity to start from here.
            getContext().startActivity(new Intent(getContext(), WeatherSettingsActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    };
    /**
     * Minimum upward fling speed, in pixels per second, that triggers an unlock or a slide-away in
     * the touch listeners' fling detectors.
     */
    private final int flingVelocity;
    private View dummyView;
    private WindowManager.LayoutParams dummyLayoutParams;

    public LockScreenWindow(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Eight times the platform's minimum fling speed, so only deliberate fast flings count,
        // not ordinary drags.
        flingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity() * 8;

        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        // A 1x1 transparent alert window that removeWindow adds and removes right after the lock
        // window is gone.
        dummyView = new View(context, attrs);
        dummyLayoutParams = new WindowManager.LayoutParams();
        dummyLayoutParams.flags |= WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
        dummyLayoutParams.height = 1;
        dummyLayoutParams.width = 1;
        dummyLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        dummyLayoutParams.format = PixelFormat.TRANSPARENT;

        // Parameters for the lock window itself. They are reused by every addView in showWindow
        // and by brightness updates.
        windowParams = new WindowManager.LayoutParams();

        // Where the overlay type is supported, the window fills the screen and hides the
        // navigation bar in sticky immersive mode. Elsewhere an alert window is sized explicitly
        // in portrait.
        if (isOverlayApiSupported()) {
            windowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            windowParams.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

            windowParams.systemUiVisibility |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

            windowParams.systemUiVisibility |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        } else {
            windowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

            int width = DisplayUtils.getScreenWidth(getContext());
            int height = DisplayUtils.getScreenHeight(getContext());
            // The smaller screen side becomes the width and the larger the height, so the window
            // is portrait whatever the current rotation. For example, a screen reported as
            // 1920x1080 in landscape gives a window 1080 wide and 1920 tall.
            windowParams.width = width < height ? width : height;
            windowParams.height = width > height ? width : height;
        }

        windowParams.format = PixelFormat.TRANSPARENT;

        windowParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        // Read once here and used as bottom padding in onFinishInflate and when frames are
        // created.
        bottomPadding = DisplayUtils.getNavBarHeight(getContext());
        windowParams.gravity = Gravity.TOP;

        // The flags let the window show over the keyguard and dismiss it, fill the screen, and
        // extend past the screen's decor limits. The translucent bar flags let the content draw
        // behind the status and navigation bars.
        windowParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

        // clear the translucent bar flags on API 18 and below
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Both translucent flags were set just above, so the XOR turns both of them off and
            // leaves every other flag as it was.
            windowParams.flags ^= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Starts from the existing flags and adds only those the running platform level supports,
        // then always adds fullscreen.
        int flags = getSystemUiVisibility();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }
        flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        setSystemUiVisibility(flags);

        bottomIcon = (ImageView) findViewById(R.id.bottom_icon);
        bottomIcon.setPadding(0, 0, 0, bottomPadding);

        bgCoverView = findViewById(R.id.lock_screen_bgcover);

        pager = (NoLeftSlideViewPager) findViewById(R.id.lock_screen_pager);

        // The adapter creates the three frames lazily. An offscreen limit of two keeps all three
        // pages alive from any page, so frame state survives swiping.
        pager.setAdapter(new FramePagerAdapter());
        pager.setOffscreenPageLimit(2);
        // Above KitKat the whole pager is padded. On KitKat itself each frame is padded when it is
        // created instead, and below KitKat no padding is applied.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            pager.setPadding(0, 0, 0, bottomPadding);
        }

        // The pager takes focus so its key listener below receives the back key.
        pager.requestFocus();
        // The back key returns to the main page and restores the main frame, logging the back
        // click first when the weather page was open. It returns false so the key event is not
        // consumed.
        pager.setDispatchKeyEventListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (pager.getCurrentItem() == 2) {
                        EventLogger.logEvent("Weather_Detail_Back_Clicked", null, "");
                        GoogleAnalyticsUtils.trackEvent(329,"");
                    }
                    if(pager.getCurrentItem() != 1){
                        pager.setCurrentItem(1);
                    }
                    mainFrame.restoreState();
                }
                return false;
            }
        });


        pager.setOnPageChangeListener(new LockViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

                // Reaching the unlock page with no gesture lock unlocks immediately through
                // applyFlag(false). With a gesture lock it only reports, and the unlock frame then
                // asks for the pattern or PIN.
                if (position == 0) {
                    if (!LockScreenPrefs.isGestureLockActive()) {
                        LockScreenManager.getInstance().applyFlag(false);

                        ResultReporter.report(2, "None", true);
                        // Below API 18 the notification list is cleared on unlock.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) NotificationManager.getCurrentInstance().clearNotifications();
                    } else {
                        ResultReporter.report(3, "", true);
                    }
                } else if (unlockFrame != null) {
                    // Leaving or skipping the unlock page refreshes its lock view, so it shows a
                    // fresh state the next time it is reached.
                    unlockFrame.refreshLockView();
                }
                // weatherDetailShown marks an entry to page 2 already logged by the main frame, so
                // it is reset here instead of logging a second show event. The weather animation
                // runs only while page 2 is current.
                if (2 == position) {
                    if(!mainFrame.weatherDetailShown) {
                        EventLogger.logEvent("Weather_Detail_Show", "FROM", "LeftSlide");
                        GoogleAnalyticsUtils.trackEvent(327,"LeftSlide");

                    } else{
                        mainFrame.weatherDetailShown = false;
                    }
                    if (weatherFrame != null) {
                        weatherFrame.resumeAnimation();
                    }
                } else {
                    if (weatherFrame != null) {
                        weatherFrame.pauseAnimation();
                    }
                }

                // Swiping back from the unlock page to the main page reports whether the unlock
                // was cancelled or simply swiped away, and releases the recent apps. It then
                // installs a verify listener that does nothing, which drops any action that
                // runAfterUnlock or a recent-app tap had queued.
                if (position == 1 && lastPage == 0) {
                    if (unlockFrame != null && unlockFrame.cancelled) {
                        ResultReporter.report(21, "Cancel", true);
                        unlockFrame.cancelled = false;
                    } else if (LockScreenPrefs.isGestureLockActive()) {
                        ResultReporter.report(21, "Swipe", true);
                    }

                    if (mainFrame != null) {
                        mainFrame.releaseRecentApps();
                    }

                    unlockFrame.setLockScreenVerifyListener(new UnlockFrame.VerifyListener() {
                        @Override
                        public void onVerified() {
                        }
                    });
                }
                lastPage = position;

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Skipped while on page 0 without a gesture lock, because selecting that page
                // unlocks right away.
                if (position != 0 || LockScreenPrefs.isGestureLockActive()) {
                    if (position == 0 && unlockFrame != null) {
                        // The unlock frame's menu button is hidden while page 0 is partly scrolled
                        // and shown again once it rests fully in view.
                        if (positionOffset != 0) {
                            unlockFrame.hideMenuButton();
                        } else {
                            unlockFrame.showMenuButton();
                        }
                    }
                    if (coverAlpha == 0) {
                        // Cover alpha is 255 times (0.2 + 0.5 times the distance from page 1). On
                        // page 1 it is 0.2 times 255, which is 51. Halfway between pages 0 and 1
                        // (position 0, offset 0.5) it is 0.45 times 255, which is 114. Resting on
                        // page 0 or page 2 it is 178.
                        int coverAlphaVal = (int) (255 * (0.2f + 0.5f * Math.abs(1 - position - positionOffset)));
                        coverDrawable.setAlpha(coverAlphaVal);
                    }
                    mainFrame.themeContainer.setAlpha(computeAlpha(position, positionOffset));
                }
            }

            // The theme container fades in over the last three quarters of a scroll from page 0 to
            // page 1, and fades out over the first three quarters of a scroll from page 1 to page
            // 2. For position 0, an offset of 0.25 gives 0 and an offset of 1 gives 1. For
            // position 1, an offset of 0 gives 1 and an offset of 0.75 gives 0. Negative results
            // are clamped to 0, and position 2 gives 0.
            float computeAlpha(int position, float positionOffset) {
                float alpha;
                if (position == 0) {
                    alpha = (4 * positionOffset - 1) / 3;
                } else if (position == 1) {
                    alpha = 1 - 4 * positionOffset / 3;
                } else {
                    alpha = 0;
                }
                return alpha < 0 ? 0 : alpha;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The pager starts on the main frame.
        pager.setCurrentItem(1);

        pageSwitcher = new PageSwitcher() {
            @Override
            public void switchPage(int page) {
                // In slide-up mode (pageMode 1) pages change without animation.
                if (pageMode == 1) {
                    pager.setCurrentItem(page, false);
                } else {
                    pager.setCurrentItem(page);
                }
            }
        };

        // Runs after the pager is found, because the layered background is set on the pager.
        initLockWallpaperDrawable();

        screenStateListener = new WallpaperManager.OnWallpaperChangedListener() {
            @Override
            public void onWallpaperChanged(int which) {
                // A change reported with which equal to 3 is crossfaded. The crossfade is deferred
                // until the screen next turns on when the window is not attached, and runs now
                // when it is. Any other value rebuilds the background at once.
                if (3 == which) {
                    if (isShown()) {
                        switchBackground(false);
                    } else {
                        switchBackground(true);
                    }
                } else {
                    onScreenStateChanged();
                }
            }
        };
        WallpaperManager.getInstance().addListener(screenStateListener);

        viewPagerDisallowListener = new DisallowInterceptListener() {
            @Override
            public void setDisallowIntercept(boolean disallow) {
                pager.requestDisallowInterceptTouchEvent(disallow);
            }
        };

        // The weather settings button opens its screen through runAfterUnlock with an instant page
        // switch, so a gesture lock is honoured first.
        weatherSettingListener = new WeatherFrame.WeatherSettingListener() {
            @Override
            public void onSettingClicked() {
                runAfterUnlock(weatherSettingsAction, false);
            }
        };

        // An entry that is not dismissible opens at once, and so does any entry when no gesture
        // lock is active. Otherwise the pager goes to the unlock page and the entry opens once the
        // user is verified.
        recentAppListener = new MainFrame.RecentAppListener() {
            @Override
            public void onAppSelected(final GuideInfo guideInfo) {
                if (!guideInfo.isDismissible()) {
                    guideInfo.onOpen();
                } else if (!LockScreenPrefs.isGestureLockActive()) {
                    guideInfo.onOpen();
                } else {
                    pager.setCurrentItem(0);
                    unlockFrame.setLockScreenVerifyListener(new UnlockFrame.VerifyListener() {
                        @Override
                        public void onVerified() {
                            guideInfo.onOpen();
                        }
                    });
                }
            }
        };

        // Inflated without attaching and then added last. A FrameLayout draws its later children
        // on top, so the status bar stays above the pager.
        StatusBar layoutStatusBar = (StatusBar) LayoutInflater.from(getContext()).inflate(R.layout.layout_lock_screen_status_bar, this, false);
        addView(layoutStatusBar);
    }

    /**
     * The four event-bus subscriptions last only while the view is attached. onDetachedFromWindow
     * removes every subscription this window holds.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        EventManager.addListener("EVENT_GOTO_SYSTEM_SETTINGS", this);
        EventManager.addListener("EVENT_GOTO_LOCKER_SETTINGS", this);
        EventManager.addListener("EVENT_GOTO_SYSTEM_MOBILE_DATA_SETTINGS", this);
        EventManager.addListener("EVENT_START_QUICK_APP", this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        EventManager.removeListener(this);
    }

    @Override
    public void onEvent(String eventID, Event notification) {
        switch (eventID) {
            case "EVENT_GOTO_LOCKER_SETTINGS":
                runAfterUnlock(lockerSettingsAction, true);
                break;

            case "EVENT_GOTO_SYSTEM_SETTINGS":
                runAfterUnlock(systemSettingsAction, true);
                break;

            case "EVENT_GOTO_SYSTEM_MOBILE_DATA_SETTINGS":
                runAfterUnlock(mobileDataSettingsAction, true);
                break;

            case "EVENT_START_QUICK_APP":
                final Intent appIntent = (Intent) notification.get("QUICK_APP_PACKAGE_NAME");
                // Without a gesture lock the app is checked at once, the click is logged with
                // Success or Fail from canLaunch's result, and the lock screen is released. With a
                // lock the pager shows the unlock page, the main frame is reset, and the same
                // check and logging run after verification.
                if (!LockScreenPrefs.isGestureLockActive()) {
                    boolean result = AppAccessChecker.canLaunch(getContext(), appIntent);

                    if (result) {
                        List<String> values = new ArrayList<>();
                        values.add("FROM");
                        values.add("NoPassword");
                        values.add("Result");
                        values.add("Success");
                        EventLogger.logEvent("Toggle_App_Shortcut_Clicked", values);
                        GoogleAnalyticsUtils.trackEvent(104,values);
                    } else {
                        List<String> values = new ArrayList<>();
                        values.add("FROM");
                        values.add("NoPassword");
                        values.add("Result");
                        values.add("Fail");
                        EventLogger.logEvent("Toggle_App_Shortcut_Clicked", values);
                        GoogleAnalyticsUtils.trackEvent(104,values);
                    }
                    LockScreenManager.getInstance().applyFlag(false);
                } else {
                    pager.setCurrentItem(0);
                    if(mainFrame!=null) {
                        mainFrame.resetState();
                    }

                    if (unlockFrame != null) {
                        unlockFrame.setLockScreenVerifyListener(new UnlockVerifyListener() {
                            @Override
                            public void onVerified() {
                                super.onVerified();
                                if (AppAccessChecker.canLaunch(getContext(), appIntent)) {
                                    List<String> values = new ArrayList<>();
                                    values.add("FROM");
                                    // Password type 0 is logged as Pattern; any other type is
                                    // logged as PIN.
                                    if (LockScreenPrefs.getPasswordType() == 0) {
                                        values.add("Pattern");
                                    } else {
                                        values.add("PIN");
                                    }
                                    values.add("Result");
                                    values.add("Success");
                                    EventLogger.logEvent("Toggle_App_Shortcut_Clicked", values);
                                    GoogleAnalyticsUtils.trackEvent(104,values);
                                } else {
                                    List<String> values = new ArrayList<>();
                                    values.add("FROM");
                                    if (LockScreenPrefs.getPasswordType() == 0) {
                                        values.add("Pattern");
                                    } else {
                                        values.add("PIN");
                                    }
                                    values.add("Result");
                                    values.add("Fail");
                                    EventLogger.logEvent("Toggle_App_Shortcut_Clicked", values);
                                    GoogleAnalyticsUtils.trackEvent(104,values);
                                }
                            }
                        });
                    }
                }
                break;
        }
    }

    /**
     * Runs the action and releases the lock screen when no gesture lock is active. Otherwise it
     * moves to page 0 and defers the action to the verify listener. Installing a new listener
     * replaces the previous one, so only the most recent pending action runs. smooth only chooses
     * whether the move to page 0 is animated.
     */
    private void runAfterUnlock(final Runnable runnable, boolean smooth) {
        if (!LockScreenPrefs.isGestureLockActive()) {
            runnable.run();
            LockScreenManager.getInstance().applyFlag(false);
        } else {
            pager.setCurrentItem(0, smooth);
            if (unlockFrame != null) {
                unlockFrame.setLockScreenVerifyListener(new UnlockVerifyListener() {
                    @Override
                    public void onVerified() {
                        super.onVerified();
                        runnable.run();
                    }
                });
            }
        }
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean requestDisallow) {
        pager.requestDisallowInterceptTouchEvent(requestDisallow);
    }

    /**
     * Rebuilds the pager background as the wallpaper under a new black cover, using black when the
     * loaded wallpaper is invalid. Both drawable fields are replaced, so later alpha changes apply
     * to the new layers. The cover starts at 51, which is 0.2 times 255, the same base value the
     * scroll and cover-alpha formulas use.
     */
    private void initLockWallpaperDrawable() {
        coverDrawable = new ColorDrawable(Color.BLACK);
        wallpaperDrawable = WallpaperManager.getInstance().loadWallpaperDrawable();
        if (!WallpaperManager.isDrawableValid(wallpaperDrawable)) {
            wallpaperDrawable = new ColorDrawable(Color.BLACK);
        }
        coverDrawable.setAlpha(51);
        Drawable[] layers = {wallpaperDrawable, coverDrawable};
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        pager.setBackgroundDrawable(layerDrawable);
    }

    private void onScreenStateChanged() {
        initLockWallpaperDrawable();
        // A fresh cover starts at the light main-page value, so it is faded in again when a
        // notification is showing.
        if (NotificationAnimator.getInstance().isNotificationShown()) {
            fadeInCover();
        }
    }

    /**
     * Maps 0 to 1 onto a cover alpha of 51 to 178. For example, 0.5 gives 255 times 0.45, which is
     * 114. Storing the value also turns off the scroll-driven cover alpha until it returns to 0.
     */
    public void setBackgroundCoverAlpha(float coverAlpha) {
        this.coverAlpha = coverAlpha;
        coverDrawable.setAlpha((int) (255 * (0.2f + 0.5f * coverAlpha)));
    }

    /**
     * Hands the current background to bgCoverView, builds the new background, hides it at alpha 0
     * and then crossfades. When smooth is true the crossfade waits for the next screen-on event,
     * and any earlier waiting listener is removed first so only one fires.
     */
    private void switchBackground(boolean smooth) {
        Logger.error("change old bg == " + pager.getBackground());
        bgCoverView.setBackgroundDrawable(pager.getBackground());

        initLockWallpaperDrawable();
        pager.getBackground().setAlpha(0);
        Logger.error("change new bg == " + pager.getBackground());

        if (smooth) {
            if (screenOnListener != null) {
                EventManager.removeListener(screenOnListener);
            }
            screenOnListener = new Listener() {
                @Override
                public void onEvent(String eventName, Event event) {
                    if (TextUtils.equals("ACTION_SCREEN_ON", eventName)) {
                        animateBackground(true);
                    }
                }
            };
            EventManager.addListener("ACTION_SCREEN_ON", screenOnListener);
        } else {
            animateBackground(smooth);
        }
    }

    /**
     * After a 1000 ms delay the values run from 0 to 1 over 1500 ms, so the crossfade ends at 2500
     * ms, when the posted runnable clears the old cover. At a value of 0.5 the old background is
     * at alpha 128, and without a notification the wallpaper is at 127 and the cover at 25. With a
     * notification shown the cover follows setBackgroundCoverAlpha instead.
     */
    private void animateBackground(boolean smooth) {
        Logger.error("change Animation");
        ValueAnimator bgChangerAnimator = ValueAnimator.ofFloat(0f, 1f);
        bgChangerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int alpha = (int) (255 * (float) animation.getAnimatedValue());
                Logger.error("change Animation alpha == " + alpha);
                bgCoverView.getBackground().setAlpha(255 - alpha);
                if (NotificationAnimator.getInstance().isNotificationShown()) {
                    setBackgroundCoverAlpha((float) animation.getAnimatedValue());
                } else {
                    coverDrawable.setAlpha((int) (51 * (float) animation.getAnimatedValue()));
                    wallpaperDrawable.setAlpha(alpha);
                }
            }
        });
        bgChangerAnimator.setStartDelay(1000);
        bgChangerAnimator.setDuration(1500);
        bgChangerAnimator.start();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bgCoverView.setBackgroundColor(Color.TRANSPARENT);
                if (NotificationAnimator.getInstance().isNotificationShown()) {
                    // When a notification is shown, the wallpaper layer was not raised during the
                    // animation, so it is set to fully opaque here.
                    wallpaperDrawable.setAlpha(255);
                }
            }
        }, 2500);
        // The screen-on listener is removed after the crossfade starts, so a deferred crossfade
        // runs once.
        if (smooth) {
            EventManager.removeListener(screenOnListener);
        }
    }

    /**
     * Fades the cover from alpha 51 to 178 over 500 ms.
     */
    public void fadeInCover() {
        ValueAnimator fadeInAnimator = ValueAnimator.ofFloat(0f, 1f);
        fadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setBackgroundCoverAlpha((float) animation.getAnimatedValue());
            }
        });
        fadeInAnimator.setDuration(500);
        fadeInAnimator.start();
    }

    /**
     * Fades the cover back to 51 over 500 ms. It ends with coverAlpha at 0, which hands the cover
     * alpha back to page scrolling.
     */
    public void fadeOutCover() {
        ValueAnimator fadeOutAnimator = ValueAnimator.ofFloat(1f, 0f);
        fadeOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setBackgroundCoverAlpha((float) animation.getAnimatedValue());
            }
        });
        fadeOutAnimator.setDuration(500);
        fadeOutAnimator.start();
    }

    /**
     * The window is added only if it is not already added, the overlay permission is granted and
     * the locker is enabled. The refresh, the reset and the unlock-mode update below run on every
     * call, even when the window is already shown.
     */
    public void showWindow() {
        if (!windowAdded && SystemUtils.hasPermission(Manifest.permission.SYSTEM_ALERT_WINDOW) && LockScreenPrefs.isScreenLockerActive()) {
            windowManager.addView(this, windowParams);
            windowAdded = true;
            LockScreenAppManager.getInstance().loadNotifyPkgsFromPrefs();

            ChargingEventHandler.getInstance().onChargingPaused();

            // The main frame listens once the window is attached, which is after addView returns.
            post(new Runnable() {
                @Override
                public void run() {
                    EventManager.sendEvent("NOTIFICATION_REFRESH_REQUEST");
                }
            });

            if (!dismissPending) {
                dismissPending = true;
            }
        }

        DailyWallpaperReceiver.isUpdateNotNeeded();
        WeatherManager.getInstance().refreshWeather();
        resetState();

        // unlock motion
        pageMode = LockScreenPrefs.getUnlockMotionValue();
        pager.setSlideUpUnlock(pageMode == 1);
        if (mainFrame != null) {
            mainFrame.setUnlockMode(pageMode);
        }

        // Reports only when the system locker was turned off within the last 5000 ms. A stored
        // time of 0 counts as no record.
        long systemLockerOffTime = LockScreenPrefs.getSystemLockerOffTime();
        if (systemLockerOffTime != 0 && System.currentTimeMillis() - systemLockerOffTime <= 5000) {
            ResultReporter.report(518, "", true);
        }
    }

    /**
     * Does nothing unless the window is added. If the pager is still moved up by a slide gesture,
     * or forceHide is set, the window is removed at once. Otherwise the dismiss animation plays on
     * the pager and removal happens when it ends. lastPage is reset so the next show starts
     * without a previous page.
     */
    public void hideWindow(boolean forceHide) {
        if (windowAdded) {
            LockScreenPrefs.incrementUnlockedTimes();
            LockScreenPrefs.setPasswordNeeded(true);
            ChargingEventHandler.getInstance().onChargingResumed();

            lastPage = -1;
            if (pager.getTranslationY() != 0) {
                removeWindow();
            } else if (forceHide) {
                removeWindow();
            } else {
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.window_dismiss);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        removeWindow();
                    }
                });
                pager.startAnimation(animation);
            }
        }
    }

    /**
     * Removal errors are caught, and windowAdded is cleared either way. Every call then installs a
     * default verify listener, dropping any pending action, sends the hide event, resets to the
     * main page and may start the keyguard activity.
     */
    private void removeWindow() {
        if (windowAdded) {
            try {
                windowManager.removeView(this);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            windowAdded = false;

            // briefly attach and detach a 1x1 view after the lock window is gone
            try {
                if (SystemUtils.hasPermission(Manifest.permission.SYSTEM_ALERT_WINDOW) && LockScreenPrefs.isScreenLockerActive()) {
                    windowManager.addView(dummyView, dummyLayoutParams);
                    windowManager.removeView(dummyView);
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        unlockFrame.setLockScreenVerifyListener(new UnlockVerifyListener());
        unlockFrame.updateNoticeText();

        if (dismissPending) {
            dismissPending = false;
        }
        EventManager.sendEvent("notification_event_hide_lock_screen");

        resetState();
        DismissKeyguardActivity.startIfAllowed(getContext());

    }

    @Override
    public boolean isShown() {
        return windowAdded;
    }

    @Override
    public void onBrightnessChanged(float brightness) {
        // updateViewLayout needs the view to be added, so brightness changes that arrive while
        // hidden are not applied.
        if (windowAdded) {
            windowParams.screenBrightness = brightness;
            windowManager.updateViewLayout(LockScreenWindow.this, windowParams);
        }
    }

    /**
     * Called once the window is discarded, after it is hidden.
     */
    public void release() {
        if (mainFrame != null) {
            mainFrame.release();
        }
    }

    /**
     * Returns to the main page with animation, clears any vertical offset left by a slide gesture,
     * and resets both frames. The unlock frame gets a default verify listener, which discards any
     * pending action.
     */
    public void resetState() {
        setPage(1, true);
        if (pager.getTranslationY() != 0) {
            pager.setTranslationY(0f);
        }
        if (mainFrame != null) {
            mainFrame.resetState();
        }
        if (unlockFrame != null) {
            unlockFrame.refreshLockView();
            unlockFrame.setLockScreenVerifyListener(new UnlockVerifyListener());
        }
    }

    @SuppressLint("InflateParams")
    private void initUnlockFrame() {
        // Inflated without a parent, so the pager adapter is what adds it. It is created lazily by
        // the adapter, or by finishUnlock if still missing.
        unlockFrame = (UnlockFrame) LayoutInflater.from(getContext()).inflate(R.layout.layout_lock_screen_unlock_frame, null);
        unlockFrame.setViewPagerRequestDisallowInterceptTouchEventListener(viewPagerDisallowListener);
        unlockFrame.setLockScreenVerifyListener(new UnlockVerifyListener());
        unlockFrame.setLockScreenPagerListener(pageSwitcher);
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            unlockFrame.setPadding(0, 0, 0, bottomPadding);
            Logger.info("Layout bottom == " + bottomPadding + "  mf == " + unlockFrame.getPaddingBottom());
        }

    }

    @SuppressLint("InflateParams")
    private void initMainFrame() {
        mainFrame = (MainFrame) LayoutInflater.from(getContext()).inflate(R.layout.layout_lock_screen_main_frame, null);
        // The main frame's touch handlers come from this window: one for slide-up unlock, and one
        // each for the left and right slide-up actions, which move the whole pager.
        mainFrame.setSlidingUpUnlockTouchListener(new SlidingUnlockTouchListener());
        mainFrame.setLockScreenWindow(LockScreenWindow.this);
        mainFrame.setRightSlidingUpTouchListener(new SlideUpTouchListener(SlideUpTouchListener.SIDE_RIGHT));
        mainFrame.setLeftSlidingUpTouchListener(new SlideUpTouchListener(SlideUpTouchListener.SIDE_LEFT));
        mainFrame.setViewPagerRequestDisallowInterceptTouchEventListener(viewPagerDisallowListener);
        mainFrame.setOnRecentAppListener(recentAppListener);

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            mainFrame.setPadding(0, 0, 0, bottomPadding);
            Logger.info("Layout bottom == " + bottomPadding + "  mf == " + mainFrame.getPaddingBottom());
        }


        // Uses the mode current at creation; showWindow updates it on each show.
        mainFrame.setUnlockMode(pageMode);
        swipeDismissCallback = new com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.f.b_2() {
            @Override
            public void a(float deltaX) {
                // Negative deltas are clamped to 0, so only one direction moves the pager. For
                // example, a delta of 40 scrolls the pager to x = -40, shifting its content 40 px
                // right, while -30 leaves it at 0.
                float finalDeltaX = deltaX < 0 ? 0 : deltaX;
                pager.scrollTo((int) -finalDeltaX, 0);
            }

            @Override
            public void a(final int position) {
                // Shows the unlock page and opens the notification at that position once verified.
                // The position is checked against the current item count, and the item against
                // null, because the list may change before verification completes.
                pager.setCurrentItem(0, true);
                unlockFrame.setLockScreenVerifyListener(new UnlockVerifyListener() {
                    @Override
                    public void onVerified() {
                        super.onVerified();
                        if (position>=0 && position < mainFrame.recentAppsController.getItemCount()) {
                            if (mainFrame.recentAppsController.getNotificationAt(position) != null) {
                                mainFrame.recentAppsController.getNotificationAt(position).onOpen();
                            }
                        }
                    }
                });
            }

            @Override
            public void a() {
                // Clears the pager's swipe state and finishes the swipe.
                pager.resetSwipeState();
                pager.finishSwipe();

            }
        };

        mainFrame.recentAppsController.listView.a(swipeDismissCallback);

    }

    @SuppressLint("InflateParams")
    private void initWeatherFrame() {
        // Created lazily when page 2 is first instantiated; until then the weather hooks below do
        // nothing.
        weatherFrame = (WeatherFrame) LayoutInflater.from(getContext()).inflate(R.layout.layout_lock_screen_weather_frame, null);
        weatherFrame.setLockScreenWindow(LockScreenWindow.this);
        weatherFrame.setOnWeatherSettingClickedListener(weatherSettingListener);
    }

    public void onMainFrameShown() {
        if (weatherFrame != null) {
            weatherFrame.refreshStaleCities();
        }
    }

    public void onWeatherFrameHidden() {
        if (weatherFrame != null) {
            weatherFrame.pauseAnimation();
        }
    }

    public void onWeatherFrameResumed() {
        if (weatherFrame != null) {
            weatherFrame.refreshDetailPages();
        }
    }

    public void onWeatherFrameStopped() {
        if (weatherFrame != null) {
            weatherFrame.refreshCities();
        }
    }

    public void goToMainPage() {

        if (pager.getCurrentItem() == 2) {
            EventLogger.logEvent("Weather_Detail_Back_Clicked", null, "");
            GoogleAnalyticsUtils.trackEvent(329,"");
        }
        if(pager.getCurrentItem() != 1){
            pager.setCurrentItem(1);
        }
        if(mainFrame!=null) {
            mainFrame.restoreState();
        }
    }

    public void setPage(int page, boolean smoothScroll) {
        pager.setCurrentItem(page, smoothScroll);
    }

    public int getCurrentPage() {
        return pager.getCurrentItem();
    }

    /**
     * True from Lollipop up, and on KitKat or API 18 only when the matching device or brand flag
     * in SystemUtils is set. It selects the full-screen overlay type in the constructor.
     */
    public static boolean isOverlayApiSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                || (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT && SystemUtils.isHuaweiDevice)
                || (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2 && SystemUtils.isHtcBrand);
    }

    public interface PageSwitcher {
        void switchPage(int page);
    }

    public interface DisallowInterceptListener {
        void setDisallowIntercept(boolean disallow);
    }

    /**
     * Three fixed pages, each a single frame created on first use and reused afterwards.
     * getItemPosition reports each frame's fixed index, and POSITION_UNCHANGED for any other
     * object.
     */
    public class FramePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // The page key is the frame view itself, so a view matches only its own object.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Stays null only for positions outside 0 to 2, which a count of 3 does not produce.
            ViewGroup layout = null;
            if (position == 0) {
                if (unlockFrame == null) {
                    initUnlockFrame();
                }
                container.addView(unlockFrame);
                layout = unlockFrame;
            } else if (1 == position) {
                if (mainFrame == null) {
                    initMainFrame();
                }
                container.addView(mainFrame);
                layout = mainFrame;
            } else if (2 == position) {
                if (weatherFrame == null) {
                    initWeatherFrame();
                }
                container.addView(weatherFrame);
                layout = weatherFrame;
            }
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public int getItemPosition(Object object) {
            if (mainFrame == object) {
                return 1;
            } else if (unlockFrame == object) {
                return 0;
            } else if (weatherFrame == object) {
                return 2;
            } else {
                return POSITION_UNCHANGED;
            }
        }

    }

    /**
     * Default action after a successful verify: below API 18 it clears notifications. Subclasses
     * call super first and then run their own deferred action.
     */
    class UnlockVerifyListener implements UnlockFrame.VerifyListener {
        @Override
        public void onVerified() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) NotificationManager.getCurrentInstance().clearNotifications();
        }
    }

    /**
     * Maps a fraction f to 0.5f squared plus 0.5f, so 0 gives 0, 0.5 gives 0.375 and 1 gives 1.
     * Motion starts at half of linear speed and ends at 1.5 times it.
     */
    private class QuadraticInterpolator implements Interpolator {
        @Override
        public float getInterpolation(float fraction) {
            return 0.5f * fraction * fraction + 0.5f * fraction;
        }

    }

    // Slide the main frame up to unlock
    private class SlidingUnlockTouchListener implements OnTouchListener {

        private GestureDetector gestureDetector;

        private ObjectAnimator animator;

        private float startY;
        private float startX;
        private float moveThreshold;
        /**
         * True when the release should unlock; it is set on each release and by a qualifying fling
         * before finishUnlock reads it.
         */
        private boolean unlockPending = true;
        /**
         * Set once the finger has moved more than the threshold from its start in this gesture; it
         * chooses between a plain return and a bounce hint on release.
         */
        private boolean movedFlag = false;
        private boolean touchActive = false;

        SlidingUnlockTouchListener() {
            gestureDetector = new GestureDetector(getContext(), new SlidingFlingListener());
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (pageMode != 1) {
                return false;
            }
            if (gestureDetector.onTouchEvent(event)) {
                return false;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    movedFlag = false;
                    touchActive = true;
                    startY = event.getRawY();
                    startX = event.getRawX();
                    moveThreshold = DisplayUtils.dpToPx(getContext(), 50);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if (touchActive) {
                        touchActive = false;
                        // Only upward moves are applied, so the translation is zero or negative.
                        // The square root of its square is its absolute value, compared against a
                        // quarter of the pager height, for example 400 px for a 1600 px pager.
                        float distance = mainFrame.getTranslationY();
                        if (Math.sqrt(distance * distance) > pager.getHeight() / 4) {
                            unlockPending = true;
                            finishUnlock();
                        } else {
                            unlockPending = false;
                            if (Math.abs(distance) > moveThreshold) {
                                movedFlag = true;
                            }
                            // A short release springs back to 0. A touch that barely moved and was
                            // not dragged more than 5 px left bounces from -threshold to 0 as a
                            // hint to slide up.
                            if (movedFlag) {
                                animateTranslation(0f);
                            } else {
                                if (event.getX() - startX > -5) {
                                    bounceTranslation(distance, -moveThreshold, 0);
                                }
                            }
                        }
                        moveThreshold = 0;
                        startY = 0;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (touchActive) {
                        // Only upward drags move and fade the frame. For example, -200 px with a
                        // 400 px tolerance gives alpha 0.5.
                        int newDistance = (int) (event.getRawY() - startY);
                        if (newDistance < 0) {
                            updateAlpha(Math.abs(newDistance), pager.getHeight() / 4);
                            mainFrame.setTranslationY(newDistance);

                        }
                        if (Math.abs(newDistance) > moveThreshold) {
                            movedFlag = true;
                        }
                    }
                    break;
                default:
                    break;
            }
            return false;
        }

        /**
         * Alpha falls linearly from 1 at no distance to 0 at the tolerance, and stays 0 beyond it;
         * for example, 600 px with a 400 px tolerance gives 0.
         */
        private void updateAlpha(int distance, int tolerance) {
            float alphaVal = 1.0f - (float) distance / tolerance;
            mainFrame.setAlpha(alphaVal < 0 ? 0 : alphaVal);
        }

        /**
         * Any running animator is cancelled first, so only one animation drives the frame's
         * position and alpha.
         */
        private void animateTranslation(float... translations) {
            if (animator != null) {
                animator.cancel();
            }
            animator = ObjectAnimator.ofFloat(mainFrame, "translationY", translations);
            animator.setInterpolator(new AccelerateInterpolator(2f));
            animator.setDuration(animDuration);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float distance = (Float) valueAnimator.getAnimatedValue();
                    updateAlpha((int) Math.abs(distance), pager.getHeight() / 4);
                }
            });
            animator.start();
        }

        private void bounceTranslation(float... factors) {
            if (animator != null) {
                animator.cancel();
            }
            animator = ObjectAnimator.ofFloat(mainFrame, "translationY", factors);
            animator.setInterpolator(new BounceInterpolator());
            animator.setDuration(800);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float distance = (Float) valueAnimator.getAnimatedValue();
                    updateAlpha((int) Math.abs(distance), pager.getHeight() / 4);
                }
            });
            animator.start();
        }

        /**
         * Without a pending unlock the main frame is reset. With no gesture lock the lock manager
         * is refreshed and the frame snaps back. With a gesture lock everything snaps back, the
         * pager jumps to the unlock page, and the unlock frame fades in over 400 ms.
         */
        private void finishUnlock() {
            if (!unlockPending) {
                mainFrame.resetState();
            } else {
                if (!LockScreenPrefs.isGestureLockActive()) {
                    LockScreenManager.getInstance().refresh();
                    mainFrame.setTranslationY(0);
                } else {
                    pager.setTranslationY(0);
                    mainFrame.setTranslationY(0);
                    pager.setCurrentItem(0, false);
                    unlockFrame.setLockScreenVerifyListener(new UnlockVerifyListener());
                    mainFrame.setAlpha(1f);
                    if (animator != null) {
                        animator.cancel();
                    }

                    if (unlockFrame == null) {
                        initUnlockFrame();
                    }
                    unlockFrame.setAlpha(0);
                    animator = ObjectAnimator.ofFloat(unlockFrame, "alpha", 1);
                    animator.setInterpolator(new LinearInterpolator());
                    animator.setDuration(400);
                    animator.start();
                }
            }
        }

        private class SlidingFlingListener extends GestureDetector.SimpleOnGestureListener {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Counts only an upward fling (negative velocityY) faster than flingVelocity whose
                // end point is above its start.
                if (-velocityY > flingVelocity && e1 != null & e2 != null && e2.getRawY() < e1.getRawY()) {
                    unlockPending = true;
                    finishUnlock();
                    return true;
                }
                return super.onFling(e1, e2, velocityX, velocityY);
            }
        }

    }

    // Slide up to open the main settings (left) or the camera (right)
    private class SlideUpTouchListener implements OnTouchListener {
        public static final int SIDE_LEFT = 0;
        public static final int SIDE_RIGHT = 1;

        private GestureDetector gestureDetector;

        private Animator animator;
        private float startY;
        private float lastRawY;
        private float deltaY;
        private float threshold;
        /**
         * Decides, when the slide-away animation ends, whether its action runs or the main frame
         * is reset instead.
         */
        private boolean unlockOnRelease = true;
        /**
         * Set when the finger lifts while the initial lift animation is still running; the pager
         * then bounces back after that animation ends, not partway through it.
         */
        private boolean restartPending = false;
        /**
         * Slide-away duration in milliseconds, recomputed from the remaining distance on release
         * or from the speed on a fling.
         */
        private long duration = 600;

        private int slideDirection;

        SlideUpTouchListener(int slideDirection) {
            this.slideDirection = slideDirection;
            gestureDetector = new GestureDetector(AppContext.getContext(), new SlideFlingListener());
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (gestureDetector.onTouchEvent(event)) {
                return false;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // While this gesture lasts the pager may not intercept touches, so it cannot
                    // turn the drag into a page swipe. On down the icon for this side is shown and
                    // the pager is lifted by the threshold, which is 50 dp plus the navigation bar
                    // height, as a preview.
                    pager.requestDisallowInterceptTouchEvent(true);
                    startY = event.getRawY();
                    lastRawY = event.getRawY();
                    threshold = DisplayUtils.dpToPx(getContext(), 50) + bottomPadding;
                    bottomIcon.setImageResource(slideDirection == SIDE_LEFT ? R.drawable.main_phone_up : R.drawable.main_camera_up);
                    animateTranslation(-threshold);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    float distance = Math.abs(pager.getTranslationY());
                    // Opens when lifted past a quarter of the height and the last move was not
                    // downward. The duration shrinks with the distance left: a height of 1600 and
                    // a distance of 600 give 600 x 1000 / 1600 = 375 ms. A distance beyond the
                    // height would give a negative value, which becomes 100.
                    if (distance > pager.getHeight() / 4 && !(deltaY >= 0)) {
                        unlockOnRelease = true;
                        duration = (long) (600f * (pager.getHeight() - distance) / pager.getHeight());
                        if (duration < 0) {
                            duration = 100;
                        }
                        animateSlideAway(duration);
                    } else {
                        unlockOnRelease = false;
                        if ((distance) > threshold) {
                            // Returns with the quadratic curve over a time proportional to the
                            // offset: a translation of -400 on a 1600 px pager gives 300 x 2 x 400
                            // / 1600 = 150 ms.
                            animateTranslationWithInterpolator((long) (300L * 2f * -pager.getTranslationY() / pager.getHeight()), 0f);
                        } else if (animator != null && animator.isRunning()) {
                            restartPending = true;
                        } else {
                            animateTranslationWithDuration(500, 0f);
                        }
                    }
                    threshold = 0;
                    startY = 0;
                    pager.requestDisallowInterceptTouchEvent(false);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The pager follows the finger only once the drag passes -threshold. Before
                    // that it is held at -threshold, unless the lift animation is still running,
                    // in which case it is left to finish.
                    int newDistance = (int) (event.getRawY() - startY);
                    deltaY = event.getRawY() - lastRawY;
                    lastRawY = event.getRawY();
                    if (newDistance < -threshold) {
                        if (animator != null && animator.isRunning()) {
                            animator.cancel();
                        }
                        pager.setTranslationY(newDistance);
                    } else if (animator != null && animator.isRunning()) {
                        // else let animator run
                    } else {
                        pager.setTranslationY(-threshold);
                    }
                    break;
                default:
                    break;
            }
            return false;
        }

        /**
         * When the lift ends it either starts the pending bounce back or, if the pager is back at
         * 0, resets the main frame.
         */
        private void animateTranslation(float... translations) {
            if (animator != null) {
                animator.cancel();
            }
            animator = ObjectAnimator.ofFloat(pager, "translationY", translations);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.setDuration(animDuration);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (restartPending) {
                        animateTranslationWithDuration(500, 0f);
                        restartPending = false;
                    } else if (pager.getTranslationY() == 0) {
                        mainFrame.resetState();
                    }
                }
            });
            animator.start();
        }

        private void animateTranslationWithDuration(int duration, float... translations) {
            if (animator != null) {
                animator.cancel();
            }
            animator = ObjectAnimator.ofFloat(pager, "translationY", translations);
            animator.setInterpolator(new BounceInterpolator());
            animator.setDuration(duration);
            animator.start();
        }

        private void animateTranslationWithInterpolator(long duration, float... translations) {
            if (animator != null) {
                animator.cancel();
            }
            animator = ObjectAnimator.ofFloat(pager, "translationY", translations);
            animator.setInterpolator(new QuadraticInterpolator());
            animator.setDuration(duration);
            animator.start();
        }

        /**
         * The left side slides the pager off the top and then opens the main settings. Without a
         * gesture lock the lock is released first, and the open is reported only if it succeeds.
         * With a lock the pager is made invisible, moved back and switched to the unlock page,
         * fades in over 150 ms, and settings open after verification.
         */
        private void animateSlideAway(long duration) {
            if (animator != null) {
                animator.cancel();
            }
            if (slideDirection == SIDE_LEFT) {
                animator = ObjectAnimator.ofFloat(pager, "translationY", -pager.getHeight());
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.setDuration(duration);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (unlockOnRelease) {
                            if (!LockScreenPrefs.isGestureLockActive()) {
                                LockScreenManager.getInstance().applyFlag(false);

                                if (SystemUtils.openMainSettings(getContext())) {
                                    ResultReporter.reportWithKey(9, "FROM", "NoPassword", true);
                                }
                            } else {
                                pager.setAlpha(0);
                                pager.setTranslationY(0);
                                pager.setCurrentItem(0, false);

                                ObjectAnimator animator1 = ObjectAnimator.ofFloat(pager, "alpha", 1.0f);
                                animator1.setDuration(150);
                                animator1.setInterpolator(new AccelerateDecelerateInterpolator());
                                animator1.start();
                                mainFrame.resetState();
                                unlockFrame.setLockScreenVerifyListener(new UnlockVerifyListener() {
                                    @Override
                                    public void onVerified() {
                                        super.onVerified();
                                        if (SystemUtils.openMainSettings(getContext())) {
                                            // Type 0 is reported as Pattern and type 1 as PIN;
                                            // other types are not reported.
                                            if (LockScreenPrefs.getPasswordType() == 0) {
                                                ResultReporter.reportWithKey(9, "FROM", "Pattern", true);
                                            } else if (LockScreenPrefs.getPasswordType() == 1){
                                                ResultReporter.reportWithKey(9, "FROM", "PIN", true);
                                            }
                                        }
                                    }
                                });
                            }
                        } else {
                            mainFrame.resetState();
                        }
                    }
                });
                animator.start();
            } else if (duration >= 0) {
                animator = ObjectAnimator.ofFloat(pager, "translationY", -pager.getHeight());
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.setDuration(duration);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (unlockOnRelease) {
                            LockScreenManager.getInstance().applyFlags(LockScreenPrefs.isGestureLockActive(), false);
                            if (SystemUtils.isCameraAvailable(getContext())) {
                                ResultReporter.report(7, "Success", true);
                            } else {
                                LockScreenManager.getInstance().dismiss();
                                ResultReporter.report(7, "Fail", true);
                            }
                        } else {
                            mainFrame.resetState();
                        }
                    }
                });
                animator.start();
            }
        }

        private class SlideFlingListener extends GestureDetector.SimpleOnGestureListener {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The duration scales inversely with speed: a fling twice the threshold gives 300
                // ms, and one ten times the threshold gives 60 ms, which is then doubled to 120.
                // Only a negative result is replaced, with 100.
                if (-velocityY > flingVelocity) {
                    unlockOnRelease = true;
                    // faster flings give shorter slide-away animations
                    duration = (long) (600f * (flingVelocity / -velocityY));
                    if (duration < 0) {
                        duration = 100;
                    }
                    if (duration < 100) {
                        duration *= 2;
                    }
                    animateSlideAway(duration);
                    return true;
                }

                return super.onFling(e1, e2, velocityX, velocityY);
            }

        }
    }
}
