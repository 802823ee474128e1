/*
 * Plays a scripted cleaning sequence over inflated child views: app icons spiral away, a fan
 * spins, the background shifts from red through orange to green, and a success icon and
 * battery-saving text appear. onFinishInflate binds the views, fills up to five icons from
 * CleanGuideManager's boost items and sets a randomized saving figure. The sequence starts from
 * the clean button or from an EVENT_CLEAN_APP_OPEN event received through EventManager while
 * attached. startCleanAnimation launches a reveal and one AnimatorSet, posts per-icon and per-star
 * steps on a main-looper Handler, and sends EVENT_CLEAN_APP_DISMISS at 4600 ms.
 */
package com.jalmelor.lockscreen.lockscreen.boost;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmelor.lockscreen.lockscreen.guide.CleanGuideManager;
import com.jalmelor.lockscreen.util.DisplayUtils;
import com.tormerio.commons.event.EventManager;
import com.tormerio.commons.event.Listener;
import com.tormerio.commons.log.Event;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

import java.util.List;
import java.util.Random;

public class CleanAppsAnimationView extends RelativeLayout implements Listener {

    /**
     * Bound to the main looper so the delayed icon, star and dismiss steps run on the UI thread,
     * where the views may be touched.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private ImageView batteryIcon;
    private ImageView ringIcon;
    private ImageView fanIcon;
    private ImageView successIcon;
    private Button cleanButton;
    private View revealView;
    private View revealDarkView;
    private ImageView stripeView;
    /**
     * Five app icons and four stars, matching the fixed loop bounds in startCleanAnimation.
     */
    private ImageView[] appIcons;
    private ImageView[] starIcons;
    private TextView cleaningText;
    private TextView successText;
    private ImageView blinkView;

    public CleanAppsAnimationView(Context context) {
        this(context, null);
    }

    public CleanAppsAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CleanAppsAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Views are looked up only after inflation; every id must exist in the inflated layout and
        // each cast assumes that view's type.
        batteryIcon = (ImageView) findViewById(R.id.iv_main_icon_battery);
        ringIcon = (ImageView) findViewById(R.id.iv_main_icon_ring);
        fanIcon = (ImageView) findViewById(R.id.iv_main_icon_fan);
        successIcon = (ImageView) findViewById(R.id.iv_main_icon_success);
        cleanButton = (Button) findViewById(R.id.btn_clean);
        revealView = findViewById(R.id.view_reveal);
        revealDarkView = findViewById(R.id.view_reveal_dark);
        stripeView = (ImageView) findViewById(R.id.iv_stripe);

        appIcons = new ImageView[5];
        appIcons[0] = (ImageView) findViewById(R.id.iv_icon1);
        appIcons[1] = (ImageView) findViewById(R.id.iv_icon2);
        appIcons[2] = (ImageView) findViewById(R.id.iv_icon3);
        appIcons[3] = (ImageView) findViewById(R.id.iv_icon4);
        appIcons[4] = (ImageView) findViewById(R.id.iv_icon5);

        starIcons = new ImageView[4];
        starIcons[0] = (ImageView) findViewById(R.id.iv_star1);
        starIcons[1] = (ImageView) findViewById(R.id.iv_star2);
        starIcons[2] = (ImageView) findViewById(R.id.iv_star3);
        starIcons[3] = (ImageView) findViewById(R.id.iv_star4);

        cleaningText = (TextView) findViewById(R.id.tv_cleaning_apps);
        successText = (TextView) findViewById(R.id.tv_success);
        blinkView = (ImageView) findViewById(R.id.iv_blink);

        // The saving figure is drawn once per inflation, so each new view may show a different
        // number.
        int batterySaved = getExtendedBatteryLife();
        successText.setText(getContext().getString(R.string.clean_app_battery_save, batterySaved));

        List<BoostItem> boostApps = CleanGuideManager.getInstance().getBoostItems();
        // At most five boost items are shown; with fewer, the remaining icons keep whatever the
        // layout gave them but are still animated.
        for (int i = 0; i < boostApps.size() && i < 5; i++) {
            appIcons[i].setImageDrawable(boostApps.get(i).getIcon());
        }

        cleanButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                startCleanAnimation();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered only while attached and removed on detach, so an open event sent while
        // detached does not start the sequence.
        EventManager.addListener("EVENT_CLEAN_APP_OPEN", this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventManager.removeListener(this);
    }

    @Override
    public void onEvent(String s, Event event) {
        // Any other event name is ignored.
        switch (s) {
            case "EVENT_CLEAN_APP_OPEN":
                startCleanAnimation();
                break;
            default:
                break;
        }
    }

    /**
     * Time 0 for every delay below is this call: the reveal and the main set start together, and
     * the handler steps are counted from here.
     */
    private void startCleanAnimation() {
        CleanGuideManager.getInstance().unregisterListener();
        playRevealAnimation();
        startMainAnimation();

        // Icon i starts at 320 + 80i ms, that is 320, 400, 480, 560 and 640 ms, so the icons leave
        // one after another.
        for (int i = 0; i < 5; i++) {
            // apps animation
            final int finalI = i;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animateAppIcon(finalI);
                }
            }, 320 + 2 * i * 40);
        }

        // Stars blink at 3240, 3320, 3400 and 3480 ms, just after the success icon begins
        // appearing at 3200 ms.
        for (int i = 0; i < 4; i++) {
            // stars animation
            final int finalI = i;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animateStar(finalI);
                }
            }, 3240 + 2 * i * 40);
        }

        // Sent at 4600 ms, after the last star finishes at 3480 + 720 = 4200 ms and the success
        // text at 3680 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EventManager.sendEvent("EVENT_CLEAN_APP_DISMISS");
            }
        }, 4600);
    }

    /**
     * Lollipop and later get a circular reveal, older versions a plain fade; both last 400 ms. The
     * circle is centered 37 dp from the view's left edge at its vertical middle and grows to the
     * larger of width and height, so a 1080 by 300 px view ends at radius 1080. Both read current
     * bounds, so the view must already be laid out.
     */
    private void playRevealAnimation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int cx = revealView.getLeft() + DisplayUtils.dpToPx(getContext(), 37);
            int cy = (revealView.getTop() + revealView.getBottom()) / 2;

            int finalRadius = Math.max(revealView.getWidth(), revealView.getHeight());
            Animator anim = ViewAnimationUtils.createCircularReveal(revealView, cx, cy, 0, finalRadius);
            revealView.setVisibility(VISIBLE);
            anim.setDuration(400);
            anim.start();
        } else {
            revealView.setAlpha(0);
            revealView.setVisibility(VISIBLE);
            ObjectAnimator animator = ObjectAnimator.ofFloat(revealView,View.ALPHA,0,1);
            animator.setDuration(400);
            animator.start();
        }
    }

    /**
     * Start values are set before the set runs because the single-value animators below animate
     * from whatever the property holds when they start.
     */
    private void startMainAnimation() {
        // initial states of the animated components
        ringIcon.setAlpha(0f);
        ringIcon.setVisibility(VISIBLE);
        ringIcon.setScaleX(0);
        ringIcon.setScaleY(0);
        fanIcon.setAlpha(0f);
        fanIcon.setVisibility(VISIBLE);
        successIcon.setAlpha(0f);
        successIcon.setVisibility(VISIBLE);
        successIcon.setScaleX(0);
        successIcon.setScaleY(0);
        successText.setScaleX(0.7f);
        successText.setScaleY(0.7f);
        // The dark band and the stripe are parked one width off the left edge and later slide to
        // translation 0.
        revealDarkView.setTranslationX(-revealDarkView.getWidth());
        revealDarkView.setVisibility(VISIBLE);
        stripeView.setTranslationX(-stripeView.getWidth());
        stripeView.setVisibility(VISIBLE);
        // The blink starts half its width to the left and later sweeps out to the screen width.
        blinkView.setTranslationX(-blinkView.getWidth() / 2);

        // fade button, battery scale, ring scale fade in, fan rotate, success scale, background fade in
        ObjectAnimator buttonFadeOutAnimator = ObjectAnimator.ofFloat(cleanButton, View.ALPHA, 0f);
        // After its 200 ms fade the button becomes GONE, so it no longer takes clicks or layout
        // space.
        buttonFadeOutAnimator.setDuration(200);
        buttonFadeOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                cleanButton.setVisibility(GONE);
            }
        });

        // The battery shrinks to 0 over 600 ms; the anticipate tension of 2 first grows it past
        // its current scale. Its fade from 480 to 680 ms ends just after the shrink finishes at
        // 600 ms.
        ObjectAnimator batterySxAnimator = ObjectAnimator.ofFloat(batteryIcon, View.SCALE_X, 0);
        batterySxAnimator.setInterpolator(new AnticipateInterpolator(2));
        batterySxAnimator.setDuration(600);

        ObjectAnimator batterySyAnimator = ObjectAnimator.ofFloat(batteryIcon, View.SCALE_Y, 0);
        batterySyAnimator.setInterpolator(new AnticipateInterpolator(2));
        batterySyAnimator.setDuration(600);

        ObjectAnimator batteryAlphaAnimator = ObjectAnimator.ofFloat(batteryIcon, View.ALPHA, 0f);
        batteryAlphaAnimator.setDuration(200);
        batteryAlphaAnimator.setStartDelay(480);

        // The ring grows from the 0 scale set above to 1, overshooting with tension 3, and fades
        // in over its first 200 ms.
        ObjectAnimator ringSxAnimator = ObjectAnimator.ofFloat(ringIcon, View.SCALE_X, 1);
        ringSxAnimator.setInterpolator(new OvershootInterpolator(3));
        ringSxAnimator.setDuration(360);

        ObjectAnimator ringSyAnimator = ObjectAnimator.ofFloat(ringIcon, View.SCALE_Y, 1);
        ringSyAnimator.setInterpolator(new OvershootInterpolator(3));
        ringSyAnimator.setDuration(360);

        ObjectAnimator ringFadeInAnimator = ObjectAnimator.ofFloat(ringIcon, View.ALPHA, 1);
        ringFadeInAnimator.setDuration(200);

        // The fan fades in and pulses 1 to 1.3 to 1 from 440 to 760 ms, then shrinks to 0 and
        // fades out from 3160 to 3360 ms.
        ObjectAnimator fanSxAnimator = ObjectAnimator.ofFloat(fanIcon, View.SCALE_X, 1, 1.3f, 1);
        fanSxAnimator.setDuration(320);
        fanSxAnimator.setStartDelay(440);

        ObjectAnimator fanSyAnimator = ObjectAnimator.ofFloat(fanIcon, View.SCALE_Y, 1, 1.3f, 1);
        fanSyAnimator.setDuration(320);
        fanSyAnimator.setStartDelay(440);

        ObjectAnimator fanFadeInAnimator = ObjectAnimator.ofFloat(fanIcon, View.ALPHA, 0, 1);
        fanFadeInAnimator.setDuration(200);
        fanFadeInAnimator.setStartDelay(440);

        ObjectAnimator fanSxAnimator2 = ObjectAnimator.ofFloat(fanIcon, View.SCALE_X, 0);
        fanSxAnimator2.setDuration(200);
        fanSxAnimator2.setStartDelay(3160);

        ObjectAnimator fanSyAnimator2 = ObjectAnimator.ofFloat(fanIcon, View.SCALE_Y, 0);
        fanSyAnimator2.setDuration(200);
        fanSyAnimator2.setStartDelay(3160);

        ObjectAnimator fanFadeOutAnimator = ObjectAnimator.ofFloat(fanIcon, View.ALPHA, 0);
        fanFadeOutAnimator.setDuration(200);
        fanFadeOutAnimator.setStartDelay(3160);

        // The fan spins 860 degrees over 1240 ms while speeding up; when that ends, a second
        // rotation of 1960 degrees over 3400 ms slows down, running until about 4640 ms. fillAfter
        // keeps each final angle instead of snapping back.
        RotateAnimation fanRotateAnimation = new RotateAnimation(0,860, Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        fanRotateAnimation.setDuration(1240);
        fanRotateAnimation.setInterpolator(new AccelerateInterpolator(5));
        fanRotateAnimation.setFillAfter(true);
        fanIcon.startAnimation(fanRotateAnimation);
        fanRotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                RotateAnimation fanRotateAnimation2 = new RotateAnimation(0,1960, Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                fanRotateAnimation2.setDuration(3400);
                fanRotateAnimation2.setFillAfter(true);
                fanRotateAnimation2.setInterpolator(new DecelerateInterpolator(5));
                fanIcon.startAnimation(fanRotateAnimation2);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The success icon appears from 3200 ms: its keyframes start at 1, so the 0 scale set
        // earlier only matters until then, and it fades in over 160 ms.
        ObjectAnimator successSxAnimator = ObjectAnimator.ofFloat(successIcon, View.SCALE_X, 1, 1.3f, 1);
        successSxAnimator.setDuration(480);
        successSxAnimator.setStartDelay(3200);
        successSxAnimator.setInterpolator(new OvershootInterpolator(2));

        ObjectAnimator successSyAnimator = ObjectAnimator.ofFloat(successIcon, View.SCALE_Y, 1, 1.3f, 1);
        successSyAnimator.setDuration(480);
        successSyAnimator.setStartDelay(3200);
        successSyAnimator.setInterpolator(new OvershootInterpolator(2));

        ObjectAnimator successFadeInAnimator = ObjectAnimator.ofFloat(successIcon, View.ALPHA, 0, 1);
        successFadeInAnimator.setDuration(160);
        successFadeInAnimator.setStartDelay(3200);

        // From 1000 to 3000 ms the reveal background blends red, orange, green through
        // ArgbEvaluator; the dark band follows the same path in the dark variants, so both change
        // in step.
        ValueAnimator bgColorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(),
                getResources().getColor(R.color.clean_app_red), getResources().getColor(R.color.clean_app_orange),
                getResources().getColor(R.color.clean_app_green));
        bgColorAnimator.setStartDelay(1000);
        bgColorAnimator.setDuration(2000);
        bgColorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                revealView.setBackgroundColor((Integer) animation.getAnimatedValue());
            }
        });

        ValueAnimator bgDarkColorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(),
                getResources().getColor(R.color.clean_app_red_dark), getResources().getColor(R.color.clean_app_orange_dark),
                getResources().getColor(R.color.clean_app_green_dark));
        bgDarkColorAnimator.setStartDelay(1000);
        bgDarkColorAnimator.setDuration(2000);
        bgDarkColorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                revealDarkView.setBackgroundColor((Integer) animation.getAnimatedValue());
            }
        });

        // The band and the stripe slide in from 560 to 2960 ms and start fading the moment they
        // arrive, over 120 and 200 ms.
        ObjectAnimator bgDarkTransXAnimator = ObjectAnimator.ofFloat(revealDarkView, View.TRANSLATION_X, 0);
        bgDarkTransXAnimator.setStartDelay(560);
        bgDarkTransXAnimator.setDuration(2400);

        ObjectAnimator stripeTransXAnimator = ObjectAnimator.ofFloat(stripeView, View.TRANSLATION_X, 0);
        stripeTransXAnimator.setStartDelay(560);
        stripeTransXAnimator.setDuration(2400);

        ObjectAnimator bgDarkFadeOutAnimator = ObjectAnimator.ofFloat(revealDarkView, View.ALPHA, 0);
        bgDarkFadeOutAnimator.setStartDelay(2960);
        bgDarkFadeOutAnimator.setDuration(120);

        ObjectAnimator stripeFadeOutAnimator = ObjectAnimator.ofFloat(stripeView, View.ALPHA, 0);
        stripeFadeOutAnimator.setStartDelay(2960);
        stripeFadeOutAnimator.setDuration(200);

        // text alpha transition fade in fade out
        ObjectAnimator cleaningFadeAnimator = ObjectAnimator.ofFloat(cleaningText, View.ALPHA, 1);
        // Starts from whatever alpha the text already has, which this class never sets. It is
        // visible from 480 to 640 ms and gone between 3000 and 3240 ms, just before the success
        // text.
        cleaningFadeAnimator.setStartDelay(480);
        cleaningFadeAnimator.setDuration(160);

        ObjectAnimator cleaningFadeOutAnimator = ObjectAnimator.ofFloat(cleaningText, View.ALPHA, 0);
        cleaningFadeOutAnimator.setStartDelay(3000);
        cleaningFadeOutAnimator.setDuration(240);

        // The success text grows from the 0.7 scale set above to 1 with overshoot while fading in,
        // all from 3200 to 3680 ms.
        ObjectAnimator successTextOutAnimator = ObjectAnimator.ofFloat(successText, View.SCALE_X, 1);
        successTextOutAnimator.setStartDelay(3200);
        successTextOutAnimator.setInterpolator(new OvershootInterpolator(2));
        successTextOutAnimator.setDuration(480);

        ObjectAnimator successTextSyAnimator = ObjectAnimator.ofFloat(successText, View.SCALE_Y, 1);
        successTextSyAnimator.setStartDelay(3200);
        successTextSyAnimator.setInterpolator(new OvershootInterpolator(2));
        successTextSyAnimator.setDuration(480);

        ObjectAnimator successTextFadeInAnimator = ObjectAnimator.ofFloat(successText, View.ALPHA, 1);
        successTextFadeInAnimator.setStartDelay(3200);
        successTextFadeInAnimator.setDuration(480);

        // A glint: the blink slides to the screen width while its alpha rises to 0.25 and drops
        // back to 0 in the same 480 ms.
        ObjectAnimator blinkAnimator = ObjectAnimator.ofFloat(blinkView,
                View.TRANSLATION_X, DisplayUtils.getScreenWidth(getContext()));
        blinkAnimator.setStartDelay(3200);
        blinkAnimator.setDuration(480);

        ObjectAnimator blinkAnimator2 = ObjectAnimator.ofFloat(blinkView,
                View.ALPHA, 0, 0.13f, 0.25f, 0);
        blinkAnimator2.setStartDelay(3200);
        blinkAnimator2.setDuration(480);

        // The set adds no ordering of its own; every member starts together and the timeline comes
        // only from each animator's start delay.
        AnimatorSet set = new AnimatorSet();
        set.playTogether(buttonFadeOutAnimator, batterySxAnimator, batterySyAnimator, batteryAlphaAnimator,
                ringSxAnimator, ringSyAnimator, ringFadeInAnimator, fanSxAnimator, fanSyAnimator, fanFadeInAnimator,
                bgColorAnimator, bgDarkColorAnimator, cleaningFadeAnimator, cleaningFadeOutAnimator, successTextFadeInAnimator,
                successTextOutAnimator, successTextSyAnimator, bgDarkTransXAnimator, bgDarkFadeOutAnimator,
                stripeFadeOutAnimator, stripeTransXAnimator, successFadeInAnimator, successSxAnimator, successSyAnimator,
                fanSxAnimator2, fanSyAnimator2, fanFadeOutAnimator, blinkAnimator, blinkAnimator2);
        set.start();
    }

    /**
     * Icon i first slides left by 47 + 32i dp over (6 + 2i) * 40 ms, then follows the spiral for
     * (24 + 6i) * 40 ms, shrinking to 0.2 and fading out across both phases. For i = 0 that is 47
     * dp in 240 ms plus 960 ms of spiral; for i = 4, starting at 640 ms, it is 175 dp in 560 ms
     * plus 1920 ms, ending at 3120 ms.
     */
    private void animateAppIcon(final int i) {
        final int translate = -DisplayUtils.dpToPx(getContext(), (47 + 32 * i));
        final int transStayTime = 24 + 6 * i;
        final int translateTime = 6 + 2 * i;
        // This drives the spiral, not alpha: its 0 to 1 value is the path fraction, and the
        // offsets are added to the slide's end point. At fraction 0 the offset is (0, 0), so the
        // spiral begins exactly where the slide stopped.
        final ValueAnimator fadeAnimator = ValueAnimator.ofFloat(0, 1);
        fadeAnimator.setDuration(transStayTime * 40);
        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                float deltaX = getPathCoordinate(fraction, true);
                float deltaY = getPathCoordinate(fraction, false);
                appIcons[i].setTranslationX(translate + deltaX);
                appIcons[i].setTranslationY(deltaY);
            }
        });

        // Started by the set; its end starts the spiral, so the two phases run back to back.
        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(appIcons[i], TRANSLATION_X, translate);
        translateAnimator.setDuration(translateTime * 40);
        translateAnimator.setInterpolator(new LinearInterpolator());
        translateAnimator.addListener(new AnimatorListenerAdapter() {
            // on translate end
            @Override
            public void onAnimationEnd(Animator animation) {
                // begin vortex path anim
                fadeAnimator.start();
            }
        });

        // trans and size anim
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(appIcons[i], View.SCALE_X, 0.2f);
        scaleXAnimator.setDuration((translateTime + transStayTime) * 40);
        scaleXAnimator.setInterpolator(new DecelerateInterpolator());

        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(appIcons[i], View.SCALE_Y, 0.2f);
        scaleYAnimator.setDuration((translateTime + transStayTime) * 40);
        scaleYAnimator.setInterpolator(new DecelerateInterpolator());

        // fade out anim
        ObjectAnimator fadeOutAnimator = ObjectAnimator.ofFloat(appIcons[i], View.ALPHA, 0);
        fadeOutAnimator.setDuration((translateTime + transStayTime) * 40);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(translateAnimator, scaleXAnimator, scaleYAnimator, fadeOutAnimator);
        set.start();
    }

    /**
     * get coordinate of a point with given time fraction and axis
     */
    private float getPathCoordinate(float fraction, boolean isXAxis) {
        // The first 0.2 of the fraction sweeps the angle from 1.5π down to 0, three quarters of a
        // turn; each later part of about 0.2666 sweeps a full turn from 2π to 0. The radius
        // matches at each boundary: the end of part 1 (angle 0) and the start of part 2 (angle 2π)
        // both give 36.
        int partNum;
        double angel;
        if (fraction < 0.2) {
            partNum = 1;
            angel = (0.2 - fraction) / 0.2 * 3 / 2 * Math.PI;
        } else if (fraction < 0.4666) {
            partNum = 2;
            angel = (0.4666 - fraction) / 0.2666 * 2 * Math.PI;
        } else if (fraction < 0.7333) {
            partNum = 3;
            angel = (0.7333 - fraction) / 0.2666 * 2 * Math.PI;
        } else {
            partNum = 4;
            angel = (1 - fraction) / 0.2666 * 2 * Math.PI;
        }
        return getPathPoint(partNum, angel, isXAxis);
    }

    /**
     * vortex path is generated with transform formula:
     * radius = (angel / PI + (4 - partNum) * 2) * 6
     * x = radius * cos(angel), y = -(45 + radius * sin(angel))
     */
    private float getPathPoint(int partNum, double angel, boolean isXAxis) {
        // The radius falls by 12 per part and with the angle, so part 4 at angle 0 gives radius 0
        // and the point (0, -45), where the spiral ends. The results are used directly as
        // translation pixels.
        double radius = (angel / Math.PI + (4 - partNum) * 2) * 6;
        double x = radius * Math.cos(angel);
        double y = -(radius * Math.sin(angel) + 45);
        return isXAxis ? (float) x : (float) y;
    }

    /**
     * Keyframes 0, 1, 0, 0.5, 1 over 720 ms make the star flash twice and leave it fully visible
     * afterwards.
     */
    private void animateStar(int i) {
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(starIcons[i],
                View.ALPHA, 0, 1, 0, 0.5f, 1);
        alphaAnimator.setDuration(18*40);
        alphaAnimator.start();
    }

    /**
     * randomized estimate of the extended battery life shown after cleaning
     */
    private int getExtendedBatteryLife() {
        // The factor is uniform in [0.8, 1.2) and multiplies 288 * 0.15 * 0.3 = 12.96, so after
        // rounding the result lies between 10 and 16.
        float randomFactor = new Random().nextFloat() * 0.4F + 0.8F;
        int extendedLife = Math.round(randomFactor * (288.0F * 0.15F * 0.3F));
        return extendedLife;
    }
}
