/*
 * Shows a full-screen floating window that walks the user through the intruder-photo feature. A
 * pattern-lock demo is shaken as if an attempt failed, then the panel slides over to a camera
 * view, and the camera result fills an album panel with close and set-password buttons. The
 * constructor builds the views, listeners and two animator sets, and show() starts the timed
 * sequence. One Handler and the intro AnimatorSet share a millisecond timeline that starts at
 * photoStartTime, so the delays below line up with one another. Every exit ends in
 * stopCameraAndDismiss, which releases the camera and removes the window; a delayed
 * EVENT_AUTO_CLOSE message is the fallback when no camera result arrives.
 */
package com.jalmelor.lockscreen.lockscreen.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmelor.lockscreen.WallpaperManager;
import com.jalmelor.lockscreen.IntruderSelfieManager;
import com.jalmelor.lockscreen.lockscreen.LockScreenManager;
import com.jalmelor.lockscreen.setting.SettingIntruderActivity;
import com.jalmelor.lockscreen.setting.SettingMainActivity;
import com.jalmelor.lockscreen.util.AnimatorUtils;
import com.jalmelor.lockscreen.util.DisplayUtils;
import com.jalmelor.lockscreen.util.LockScreenPrefs;
import com.jalmelor.lockscreen.util.ResultReporter;
import com.jalmelor.lockscreen.util.SystemUtils;
import com.jalmelor.lockscreen.view.FloatingWindow;
import com.jalmelor.lockscreen.view.Lock9View;
import com.tormerio.app.framework.AppContext;
import com.tormerio.commons.log.Logger;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

public class IntruderGuideView {
    /**
     * Message code for the fallback exit, sent 19200 ms after the sequence starts and removed as
     * soon as a camera result arrives or the window is dismissed.
     */
    private static final int EVENT_AUTO_CLOSE = 1000;
    private final Context context;
    private FloatingWindow window;
    private View titleLayout, contentLayout;
    private TextView guideText;
    private View shotContent;
    private ImageView guideClick, guideShine;
    private TextView shotNotice;
    private View albumLayout, albumTitle, albumBottom;
    private ImageView albumImage;
    private TextView albumTimeText;
    private SnapSurfaceView cameraSurface;

    private View lockContent;
    private Lock9View lockView;
    private TextView lockNotice;

    /**
     * Becomes true only when the album animation ends, so the back key does nothing during the
     * intro; it is cleared on every user exit so that a second press cannot start a second close.
     */
    private boolean keyCloseEnabled = false;
    private Handler handler;
    private AnimatorSet introAnimator;
    private AnimatorSet albumAnimator;
    private AnimatorSet albumToggleSet;
    private AnimatorSet closeAnimator;
    /**
     * Starts true because the album title and bottom bar slide into view; toggleAlbum flips it
     * after each collapse or expand.
     */
    private boolean albumExpanded = true;
    /**
     * Resting translationY of the bottom bar, in pixels: 48dp minus the navigation bar height,
     * worked out in setupAlbumAnimations.
     */
    private int albumBottomOffset = 0;
    /**
     * translateOffset is in dp and sets how far closeWithAnimation moves the window up; it stays 0
     * until a photo is saved.
     */
    private int translateOffset, cameraOffsetY;
    /**
     * Start of the guide timeline; both camera callbacks measure their remaining wait against it.
     */
    private long photoStartTime;
    /**
     * Read once, when the view is built; it decides whether the album closes by itself and whether
     * the cancel button is shown.
     */
    private boolean hasPassword;

    public IntruderGuideView(Context context) {
        this.context = context;
        // Inflated without a parent, because the FloatingWindow is itself the root that gets
        // shown.
        window = (FloatingWindow) LayoutInflater.from(context).inflate(R.layout.intruder_guide_view, null);
        window.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    return false;
                }
                // A back press during the album stage opens the intruder settings and closes the
                // window; at any earlier point the press is passed on.
                if (keyCloseEnabled) {
                    // closeAnimator is set once a close has started, so a press after that is
                    // consumed without starting a second close.
                    if (closeAnimator == null) {
                        LockScreenManager.getInstance().applyFlags(false, true);
                        IntruderGuideView.this.openIntruderSettings();
                        keyCloseEnabled = false;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                closeWithAnimation();
                            }
                        }, 100);
                    }
                    return true;
                }
                return false;
            }
        });

        // The Handler takes the Looper of the thread that builds this view, so every posted
        // runnable below runs on that thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case EVENT_AUTO_CLOSE:
                        Logger.e("intruder EVENT_AUTO_CLOSE");
                        stopCameraAndDismiss();
                        gotoPasswordSetting();
                        break;
                }
            }
        };

        // The background is the wallpaper with a black layer at alpha 0x7f (about half) on top;
        // when there is no wallpaper, only the dark layer shows.
        Drawable wallpaperDrawable = WallpaperManager.getInstance().getWallpaperDrawable();
        if (wallpaperDrawable == null) {
            wallpaperDrawable = new ColorDrawable(Color.TRANSPARENT);
        }
        Drawable ldAlpha = new ColorDrawable(0x7f000000);
        LayerDrawable ld = new LayerDrawable(new Drawable[] { wallpaperDrawable, ldAlpha });
        window.setBackgroundDrawable(ld);

        titleLayout = window.findViewById(R.id.guide_title_layout);
        contentLayout = window.findViewById(R.id.guide_content_layout);
        guideText = (TextView) window.findViewById(R.id.guide_item_content);

        lockContent = window.findViewById(R.id.content_lock);
        lockView = (Lock9View) window.findViewById(R.id.lock_9_view);
        lockNotice = (TextView) window.findViewById(R.id.notice_lock);
        lockView.prepareDemo();

        shotContent = window.findViewById(R.id.content_shot);
        guideClick = (ImageView) window.findViewById(R.id.guide_click);
        guideShine = (ImageView) window.findViewById(R.id.guide_shine);
        shotNotice = (TextView) window.findViewById(R.id.notice_shot);
        cameraSurface = (SnapSurfaceView) window.findViewById(R.id.camera_surface);
        albumLayout = window.findViewById(R.id.guide_album_layout);
        albumImage = (ImageView) window.findViewById(R.id.intruder_album_image);
        albumTimeText = (TextView) window.findViewById(R.id.intruder_view_album_time);
        cameraSurface.setOnPhotoTakenListener(new SnapSurfaceView.OnPhotoTakenListener() {
            @Override
            public void onPhotoSaved(String file) {
                // A result has arrived, so the fallback exit must not fire.
                handler.removeMessages(EVENT_AUTO_CLOSE);
                hideCameraSurface();
                albumImage.setImageURI(Uri.parse(file));
                albumTimeText.setText(IntruderSelfieManager.getInstance().getDateFromFileName(file));
                // Keeps the album from showing before 4500 ms into the guide. For example, a file
                // saved 3200 ms after the start waits 1300 ms; one saved at 5000 ms gives -500 and
                // the album shows at once.
                long delay = 4500 - (System.currentTimeMillis() - photoStartTime);
                Logger.e("intruder onPhotoTaken file == " + file + "  time == " + delay);

                // Half the window's measured height in dp, minus 307, gives translateOffset. For
                // example, if pxToDp returns 320, the close animation moves the window up 13 dp.
                int h = window.getMeasuredHeight() / 2;
                cameraOffsetY = DisplayUtils.pxToDp(IntruderGuideView.this.context, h);
                translateOffset = cameraOffsetY - 307;
                if (delay > 0) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showAlbum();
                        }
                    }, delay);
                } else {
                    showAlbum();
                }

                ResultReporter.report(19, "", true);
            }

            @Override
            public void onCaptureFailed() {
                Logger.e("intruder onFailure ");
                handler.removeMessages(EVENT_AUTO_CLOSE);
                hideCameraSurface();
                long delay = 4500 - (System.currentTimeMillis() - photoStartTime);
                if (delay > 0) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            stopCameraAndDismiss();
                            gotoPasswordSetting();
                        }
                    }, delay);
                } else {
                    stopCameraAndDismiss();
                    gotoPasswordSetting();
                }
            }
        });

        // Every touch is consumed, so nothing beneath the window can receive it.
        window.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        hasPassword = LockScreenPrefs.isGestureLockActive();

        // Both animator sets are only built here; the intro starts in startGuideSequence and the
        // album set starts in showAlbum.
        playIntroAnimations();
        setupAlbumAnimations();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that may not be an Activity;
     * the extra marks the launch as coming from this guide.
     */
    private void openIntruderSettings() {
        Intent intruderSettingIntent = new Intent(context, SettingIntruderActivity.class);
        intruderSettingIntent.putExtra("from_intruder_guide", true);
        intruderSettingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intruderSettingIntent);
    }

    public void show() {
        // When a password already exists, the intruder settings open behind the window before the
        // guide appears.
        if (hasPassword) {
            openIntruderSettings();
        }
        // On KitKat and later, the content gets bottom padding equal to the navigation bar height
        // so it sits above the bar; earlier versions get no padding.
        int bottom = DisplayUtils.getNavBarHeight(context);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            contentLayout.setPadding(0, 0, 0, bottom);
            Logger.e("Layout bottom == " + bottom + "  b == " + window.getPaddingBottom());
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            contentLayout.setPadding(0, 0, 0, bottom);
        }
        
        // The window has to hold focus, or back-key events never reach the key listener set in the
        // constructor.
        window.setFocusFlags(true, true);
        window.setFocusableInTouchMode(true);
        window.requestFocus();

        window.show(0L, -1L);
        startGuideSequence();
    }

    /**
     * Shrinks the window to nothing while moving it up by translateOffset dp, over 1000 ms after
     * an 800 ms delay, then dismisses it. albumTitle and albumBottom are already set because
     * setupAlbumAnimations runs in the constructor.
     */
    private void closeWithAnimation() {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(window, "scaleX", 1.0f, 0.0f);
        scaleX.setDuration(1000);
        scaleX.setInterpolator(new DecelerateInterpolator());

        ObjectAnimator scaleY = ObjectAnimator.ofFloat(window, "scaleY", 1.0f, 0.0f);
        scaleY.setDuration(1000);
        scaleY.setInterpolator(new DecelerateInterpolator());

        // The negative value moves the window upward; when translateOffset is still 0, the window
        // only shrinks in place.
        ObjectAnimator transY = ObjectAnimator.ofFloat(window, "translationY", 0,
                -DisplayUtils.dpToPx(context, translateOffset));
        transY.setDuration(1000);
        transY.setInterpolator(new DecelerateInterpolator());

        albumTitle.setVisibility(View.GONE);
        albumBottom.setVisibility(View.GONE);

        // Assigning this field is what tells the back-key listener that a close is already under
        // way.
        closeAnimator = new AnimatorSet();
        closeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                stopCameraAndDismiss();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        closeAnimator.playTogether(scaleX, scaleY, transY);
        closeAnimator.setStartDelay(800);
        closeAnimator.start();
    }

    private void stopCameraAndDismiss() {
        // Only the EVENT_AUTO_CLOSE message is removed; runnables posted earlier remain queued.
        handler.removeMessages(EVENT_AUTO_CLOSE);

        // The camera is released at once, while the window itself is removed 200 ms later.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                window.dismiss();
            }
        }, 200);

        cameraSurface.releaseCamera();
    }

    private void gotoPasswordSetting() {
        Logger.e("setpassword gotoSetting");
        LockScreenManager.getInstance().applyState(4);
        Intent setPasswordIntent = new Intent(context, SettingMainActivity.class);
        // FLAG_ACTIVITY_TASK_ON_HOME puts the new task on top of the home screen, so leaving it
        // goes back to home.
        setPasswordIntent.setFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME|Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(setPasswordIntent);
    }

    /**
     * All ten animators play together, so each start delay counts from the same moment: the window
     * slides in over 0–300 ms, the lock shakes over 1380–1860, the text fades out over 2700–3000,
     * the lock leaves over 3000–3300, the text fades in over 3060–4020, the shot panel slides in
     * over 3300–3600, the shine grows over 3600–3780 and the click icon pulses over 3780–4200.
     */
    private void playIntroAnimations() {
        // Starting state: transparent and one screen width off to the left, so windowAnim brings
        // the window in from the left.
        window.setAlpha(0f);
        window.setTranslationX(-DisplayUtils.getScreenWidth(context));
        Animator windowAnim = AnimatorUtils.createAnimator(window,
                PropertyValuesHolder.ofFloat(View.ALPHA, 1f),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0f));
        windowAnim.setDuration(300);
        windowAnim.setInterpolator(new DecelerateInterpolator());

        lockNotice.setVisibility(View.INVISIBLE);
        Animator shakeLocker = AnimatorUtils.createAnimator(lockView,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 48, -48, 48, -48, 48, -48, 0));
        shakeLocker.setDuration(480);
        shakeLocker.setStartDelay(1380);

        Animator guideTextHide = AnimatorUtils.createAnimator(guideText, PropertyValuesHolder.ofFloat(View.ALPHA, 0));
        guideTextHide.setDuration(300);
        guideTextHide.setStartDelay(2700);

        Animator hideLock = AnimatorUtils.createAnimator(lockContent,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, -DisplayUtils.getScreenWidth(context)));
        hideLock.setDuration(300);
        hideLock.setStartDelay(3000);

        Animator showShot = AnimatorUtils.createAnimator(shotContent, PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0f));
        showShot.setInterpolator(new DecelerateInterpolator());
        showShot.setDuration(300);
        showShot.setStartDelay(3300);

        guideShine.setScaleX(0f);
        guideShine.setScaleY(0f);
        Animator showShine = AnimatorUtils.createAnimator(guideShine, PropertyValuesHolder.ofFloat(View.SCALE_X, 1f), PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f));
        showShine.setDuration(180);
        showShine.setStartDelay(3600);

        Animator guideTextShow = AnimatorUtils.createAnimator(guideText, PropertyValuesHolder.ofFloat(View.ALPHA, 1f));
        guideTextShow.setDuration(960);
        // This fade starts at 3060, after guideTextHide has finished at 3000, so the two never run
        // on the text at once.
        guideTextShow.setStartDelay(3060);


        guideClick.setVisibility(View.INVISIBLE);
        // The pulse grows to 1.35, dips to 0.87 and returns to 1; the three steps run back to
        // back, 120 + 180 + 120 ms, from 3780 to 4200.
        Animator clickSmall = AnimatorUtils.createAnimator(guideClick, PropertyValuesHolder.ofFloat(View.SCALE_X, 1.35f), PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.35f));
        clickSmall.setDuration(120);
        clickSmall.setStartDelay(3780);

        Animator clickLarge = AnimatorUtils.createAnimator(guideClick, PropertyValuesHolder.ofFloat(View.SCALE_X, 0.87f), PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.87f));
        clickLarge.setDuration(180);
        clickLarge.setStartDelay(3900);

        Animator clickNormal = AnimatorUtils.createAnimator(guideClick, PropertyValuesHolder.ofFloat(View.SCALE_X, 1f), PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f));
        clickNormal.setDuration(120);
        clickNormal.setStartDelay(4080);
        shotNotice.setVisibility(View.INVISIBLE);

        introAnimator = new AnimatorSet();
        introAnimator.playTogether(windowAnim, shakeLocker, hideLock, showShot, showShine, guideTextHide, guideTextShow, clickSmall, clickLarge, clickNormal);
    }

    /**
     * Each runnable here is timed to match an animator in introAnimator and writes that animator's
     * end state at or after its end time. For example, at 300 ms the window is set to full alpha
     * and zero offset, which is where windowAnim finishes.
     */
    private void startGuideSequence() {
        photoStartTime = System.currentTimeMillis();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                window.setAlpha(1f);
                window.setTranslationX(0);
            }
        }, 300);
        lockView.playDemo(600);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // At 1380, when the shake begins, the notice appears and the lock dims; at 1860,
                // when the shake ends, the lock returns to full alpha.
                lockNotice.setVisibility(View.VISIBLE);
                lockView.setAlpha(0.5f);
            }
        }, 1380);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                lockView.setAlpha(1f);
            }
        }, 1860);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The camera surface appears at 1980 ms, and the photo callbacks then report what
                // came of it.
                showCameraSurface();
            }
        }, 1980);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // At 3300 the lock panel is removed and the shot panel is placed one screen width
                // to the right and made visible, the same moment that showShot starts moving it.
                lockContent.setVisibility(View.GONE);
                shotContent.setTranslationX(DisplayUtils.getScreenWidth(context));
                shotContent.setVisibility(View.VISIBLE);
            }
        }, 3300);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                shotContent.setTranslationX(0);
            }
        }, 3600);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                guideShine.setScaleX(1f);
                guideShine.setScaleY(1f);
            }
        }, 3780);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The text is swapped at 3060, after the fade-out has left it transparent, so the
                // change is hidden until the fade-in.
                guideText.setText(R.string.intruder_guide_content_shot);
            }
        }, 3060);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 4020 is 3060 plus the 960 ms fade-in.
                guideText.setAlpha(1f);
            }
        }, 4020);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                guideClick.setScaleX(0.87f);
                guideClick.setScaleY(0.87f);
                guideClick.setVisibility(View.VISIBLE);
            }
        }, 3780);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                guideClick.setScaleX(1f);
                guideClick.setScaleY(1f);
                guideClick.setVisibility(View.VISIBLE);

                shotNotice.setVisibility(View.VISIBLE);
            }
        }, 4200);
        // 4500 + 11000 + 3700 = 19200 ms after the start; when it fires, the window is dismissed
        // and the password settings open.
        handler.sendEmptyMessageDelayed(EVENT_AUTO_CLOSE, 4500 + 11000 + 3700);
        introAnimator.start();
    }

    /**
     * Sets up, without starting, the album reveal that showAlbum plays. Over 0–480 ms the shot
     * panel and title fade out, over 1200–1680 the album rises from below the screen, over
     * 2100–2400 the title drops from 60dp above and over 2160–2400 the bottom bar rises from 140dp
     * down to albumBottomOffset.
     */
    private void setupAlbumAnimations() {
        // For example, at a density of 3, 48dp is 144 px; with a 126 px navigation bar the offset
        // is 18 px.
        albumBottomOffset = DisplayUtils.dpToPx(context, 48) - DisplayUtils.getNavBarHeight(context);
        Animator captureFade = AnimatorUtils.createAnimator(shotContent, PropertyValuesHolder.ofFloat(View.ALPHA, 0));
        captureFade.setDuration(480);

        Animator titleFade = AnimatorUtils.createAnimator(titleLayout, PropertyValuesHolder.ofFloat(View.ALPHA, 0));
        titleFade.setDuration(480);

        albumLayout.setTranslationY(DisplayUtils.getScreenHeight(context));
        Animator albumShow = AnimatorUtils.createAnimator(albumLayout, PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0));
        albumShow.setInterpolator(new DecelerateInterpolator());
        albumShow.setDuration(480);
        albumShow.setStartDelay(1200);

        albumTitle = window.findViewById(R.id.intruder_album_title);
        albumTitle.setTranslationY(-DisplayUtils.dpToPx(context, 60));

        Animator albumTitleShow = AnimatorUtils.createAnimator(albumTitle, PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0));
        albumTitleShow.setDuration(300);
        albumTitleShow.setStartDelay(2100);

        albumBottom = window.findViewById(R.id.intruder_album_bottom);
        albumBottom.setTranslationY(DisplayUtils.dpToPx(context, 140));
        Animator albumBottomShow = AnimatorUtils.createAnimator(albumBottom, PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, albumBottomOffset));
        albumBottomShow.setDuration(240);
        albumBottomShow.setStartDelay(2160);

        View cancel = window.findViewById(R.id.intruder_album_cancel_image);
        // With a password set, the album closes by itself once its animation ends, so there is no
        // cancel button.
        if (hasPassword) {
            cancel.setVisibility(View.GONE);
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button blocks a repeat tap; what follows is the same as the
                // back-key close.
                v.setEnabled(false);
                keyCloseEnabled = false;
                ResultReporter.report(20, "Close", true);
                LockScreenManager.getInstance().applyFlags(false, true);
                openIntruderSettings();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        closeWithAnimation();
                    }
                }, 100);

            }
        });

        Button setpassword = (Button) window.findViewById(R.id.intruder_album_setpassword);
        setpassword.setTypeface(SystemUtils.loadFont("fonts/AvenirNext-Light.ttf"));
        // Opens the main settings on the password page and dismisses the window straight away,
        // with no close animation.
        setpassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setEnabled(false);
                keyCloseEnabled = false;
                Logger.e("setpassword start");
                Intent setPasswordIntent = new Intent(context, SettingMainActivity.class);
                setPasswordIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                setPasswordIntent.putExtra("page_index", 2);
                setPasswordIntent.putExtra("req_set_password", true);
                setPasswordIntent.putExtra("from", "IntruderGuide");
                context.startActivity(setPasswordIntent);

                stopCameraAndDismiss();
                LockScreenManager.getInstance().applyState(4);
                ResultReporter.report(20, "Set Password", true);
            }
        });

        albumAnimator = new AnimatorSet();
        albumAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // With a password, the window starts closing as soon as the album appears.
                // keyCloseEnabled still becomes true, but by then closeAnimator is set, so a back
                // press is only consumed.
                if (hasPassword) {
                    LockScreenManager.getInstance().applyFlags(false, true);
                    closeWithAnimation();
                }
                keyCloseEnabled = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        albumAnimator.playTogether(captureFade, titleFade, albumShow, albumTitleShow, albumBottomShow);
    }

    /**
     * The album title and bottom bar are made visible at the moment their slide animations start,
     * and only when there is no password. The image becomes tappable at 2400 ms, once every album
     * animation has ended.
     */
    private void showAlbum() {
        albumLayout.setVisibility(View.VISIBLE);
        albumAnimator.start();
        if (!hasPassword) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    albumBottom.setVisibility(View.VISIBLE);
                }
            }, 2160);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    albumTitle.setVisibility(View.VISIBLE);
                }
            }, 2100);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                albumImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleAlbum();
                    }
                });
            }
        }, 2400);
    }

    private void toggleAlbum() {
        // A tap made while a toggle is still running is ignored, so the flag and the animations
        // stay in step.
        if (albumToggleSet != null && albumToggleSet.isRunning()) {
            return;
        }
        // Collapsing moves the title 60dp up and the bottom bar 140dp down, which are their
        // starting offsets in setupAlbumAnimations; expanding returns them to 0 and
        // albumBottomOffset.
        if (albumExpanded) {
            Animator titleUp = AnimatorUtils.createAnimator(albumTitle,
                    PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, -DisplayUtils.dpToPx(context, 60)));

            titleUp.setDuration(300);

            Animator bottomDown = AnimatorUtils.createAnimator(albumBottom, PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, + DisplayUtils.dpToPx(context, 140)));

            bottomDown.setDuration(240);
            bottomDown.setStartDelay(60);

            albumToggleSet = new AnimatorSet();
            albumToggleSet.playTogether(titleUp, bottomDown);
            albumToggleSet.start();
        } else {
            albumTitle = window.findViewById(R.id.intruder_album_title);
            Animator titleDown = AnimatorUtils.createAnimator(albumTitle,
                    PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0));
            titleDown.setDuration(300);

            albumBottom = window.findViewById(R.id.intruder_album_bottom);
            Animator bottomUp = AnimatorUtils.createAnimator(albumBottom, PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, albumBottomOffset));
            bottomUp.setDuration(240);
            bottomUp.setStartDelay(60);
            albumToggleSet = new AnimatorSet();
            albumToggleSet.playTogether(titleDown, bottomUp);
            albumToggleSet.start();
        }
        // The flag flips as soon as the animation starts, not when it ends.
        albumExpanded = !albumExpanded;
    }

    /**
     * If making the surface visible throws, a no-access toast is shown, the surface is hidden and
     * applyFlag(false) is sent to the lock-screen manager.
     */
    private void showCameraSurface() {
        Logger.e("showIntruderAlbum intruder catch photo");
        try {
            cameraSurface.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            ThemeAppliedToast toast = ThemeAppliedToast.makeText(AppContext.getContext(), R.string.application_no_access, Toast.LENGTH_SHORT);
            toast.show();
            cameraSurface.setVisibility(View.INVISIBLE);
            LockScreenManager.getInstance().applyFlag(false);
        }
    }

    private void hideCameraSurface() {
        cameraSurface.setVisibility(View.INVISIBLE);
    }
}
