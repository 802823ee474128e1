/*
 * Decides at launch whether to show a one-time intro animation or go straight to
 * SettingMainActivity, and starts LockService when the lock screen is or becomes enabled.
 * checkFirstLaunch runs in onCreate. On the first launch it sets the intro layout and raises
 * needsAnimation. onResume reads that flag and only then looks up the intro views, which exist
 * only with that layout. The intro is a fixed timeline of Handler posts and one AnimatorSet, and
 * the set's end triggers launchMain to open the settings screen and finish.
 */
package com.jalmelor.lockscreen.setting;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmelor.lockscreen.LockService;
import com.jalmelor.lockscreen.setting.view.CircleView;
import com.jalmelor.lockscreen.setting.view.ShadowView;
import com.jalmelor.lockscreen.util.LockScreenPrefs;
import com.jalmelor.lockscreen.util.SystemUtils;
import com.tormerio.app.framework.activity.HSActivity;
import com.tormerio.commons.log.Logger;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

public class FirstLaunchActivity extends HSActivity {


    private Handler handler = new Handler();
    private boolean needsAnimation = false;
    private boolean isStarted = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkFirstLaunch();
    }

    private void checkFirstLaunch() {
        // When no enable value was ever stored, it is set to true and the service is started.
        // Otherwise the service starts only if the stored value is true.
        if (!LockScreenPrefs.isScreenLockerEnableStored()) {
            LockScreenPrefs.setScreenLockerEnable(true);
            startService(LockService.getStartIntent());
        } else if (LockScreenPrefs.isScreenLockerEnabled()) {
            startService(LockService.getStartIntent());
        }

        // The flag is set at once, so only this first launch shows the intro. Later launches
        // forward to SettingMainActivity and finish without setting a layout.
        if (!LockScreenPrefs.isSettingIconFirstLaunch()) {
            LockScreenPrefs.setSettingIconFirstLaunch(true);
            LockScreenPrefs.recordInstallTime();
            setContentView(R.layout.layout_first_launch);
            needsAnimation = true;
        } else {
            startActivity(new Intent(this, SettingMainActivity.class));
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needsAnimation) {
            final CircleView circleView = (CircleView) findViewById(R.id.circle_view);
            final ImageView animationView = (ImageView) findViewById(R.id.animation_view);
            final ShadowView shadowView = (ShadowView) findViewById(R.id.shadow);
            TextView title = (TextView) findViewById(R.id.start_animation_title);
            TextView subTitle = (TextView) findViewById(R.id.start_animation_subtitle);

            // JELLY_BEAN is API 16, so hardware layers are forced only from API 17 up.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                circleView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                shadowView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }

            // The titles start enlarged and shifted 13 px up. The enter animators give only end
            // values, so they animate from these starting values back to scale 1 and offset 0.
            title.setScaleX(1.13f);
            title.setScaleY(1.13f);
            title.setTranslationY(-13);

            final Animator titleEnter = ObjectAnimator.ofPropertyValuesHolder(title,
                    PropertyValuesHolder.ofFloat(View.ALPHA, 1.0f),
                    PropertyValuesHolder.ofFloat(View.SCALE_X, 1.f),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.f),
                    PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0f));
            titleEnter.setDuration(600);

            final Animator titleExit = ObjectAnimator.ofPropertyValuesHolder(title,
                    PropertyValuesHolder.ofFloat(View.ALPHA, 0.0f),
                    PropertyValuesHolder.ofFloat(View.SCALE_X, 1.1f),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.1f),
                    PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 18));
            titleExit.setDuration(600);
            // Within the set, titleEnter runs 0-600 ms, subTitleEnter 50-700, titleExit 1550-2150,
            // subTitleExit 1700-2300 and iconExit 1550-2550. The set therefore ends 2550 ms after
            // it starts.
            titleExit.setStartDelay(1550);

            subTitle.setScaleX(1.1f);
            subTitle.setScaleY(1.1f);
            subTitle.setTranslationY(-13);

            final Animator subTitleEnter = ObjectAnimator.ofPropertyValuesHolder(subTitle,
                    PropertyValuesHolder.ofFloat(View.ALPHA, 1.0f),
                    PropertyValuesHolder.ofFloat(View.SCALE_X, 1.f),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.f),
                    PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0f));
            subTitleEnter.setDuration(650);
            subTitleEnter.setStartDelay(50);

            final Animator subTitleExit = ObjectAnimator.ofPropertyValuesHolder(subTitle,
                    PropertyValuesHolder.ofFloat(View.ALPHA, 0.0f),
                    PropertyValuesHolder.ofFloat(View.SCALE_X, 1.1f),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.1f),
                    PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 18));
            subTitleExit.setDuration(600);
            subTitleExit.setStartDelay(1700);

            final Animator iconExit = ObjectAnimator.ofPropertyValuesHolder(animationView,
                    PropertyValuesHolder.ofFloat(View.ALPHA, 0.0f),
                    PropertyValuesHolder.ofFloat(View.SCALE_X, 1.2f),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.2f));
            iconExit.setDuration(1000);
            iconExit.setInterpolator(new DecelerateInterpolator());
            iconExit.setStartDelay(1550);

            final AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(titleEnter, subTitleEnter, titleExit, subTitleExit, iconExit);

            animationView.setImageResource(R.drawable.start_animation_icon);
            // The cast requires start_animation_icon to be a frame animation drawable.
            final AnimationDrawable animationDrawable = (AnimationDrawable) animationView.getDrawable();

            // The timeline from onResume: frames start at 500 ms, the circle and the AnimatorSet
            // at 1200 ms, and the shadow at 2800 ms. With the set's 2550 ms length it ends near
            // 3750 ms, and launchMain follows 100 ms later.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animationDrawable.start();
                }
            }, 500);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    circleView.startAnimation();
                    animatorSet.start();
                }
            }, 1200);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    shadowView.startShadow();
                }
            }, 2800);


            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Logger.e("isNotificationListeningEnabled " + SystemUtils.isAccessibilityServiceEnabled(FirstLaunchActivity.this));
                            launchMain();
                        }
                    }, 100);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }
    }

    private void launchMain() {
        Intent intent = new Intent(FirstLaunchActivity.this, SettingMainActivity.class);
        // Only this path sets EXTRA_IS_FIRST_LAUNCH. The forward in checkFirstLaunch starts the
        // same activity without it.
        intent.putExtra("EXTRA_IS_FIRST_LAUNCH", true);
        FirstLaunchActivity.this.startActivity(intent);
        FirstLaunchActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // Finishing removes the intro from the back stack, so going back from the settings screen
        // does not return here.
        FirstLaunchActivity.this.finish();
    }
}
