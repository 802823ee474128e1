/*
 * Staggers the word theme's clock pieces: packing fades the hour, minute, date and weather views
 * out while sliding them up, and unpacking slides and fades them back in. All timings are
 * multiples of stepDuration. The unpack set is kept in unpackSet so that a later pack call can
 * cancel it before starting its own set, which stops the two sets from driving the same properties
 * at once. dateAndMeriView must be found in onFinishInflate before either animation runs.
 */
package com.jalmelor.lockscreen.theme.word;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import com.jalmelor.lockscreen.util.DisplayUtils;
import com.jalmelor.lockscreen.theme.BaseThemeLayout;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

public class ThemeWordAnimationContainer extends BaseThemeLayout {
	/**
	 * Base time unit in milliseconds. Every delay and duration below is a multiple of it; for
	 * example, 20 steps is 800ms.
	 */
	private long stepDuration = 40;
	private AnimatorSet unpackSet;

	public ThemeWordAnimationContainer(Context context) {
		super(context);
		packedLayout = true;
	}

	public ThemeWordAnimationContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		packedLayout = true;
	}
	
	private View dateAndMeriView;

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		dateAndMeriView = findViewById(R.id.date_and_meri);
	}

	@Override
	public void onThemePacked() {
		super.onThemePacked();
		// Cancels an unpack that is still running or still waiting on its delay, so its alpha and
		// translation animators do not fight the pack animators below.
		if (unpackSet != null) {
			unpackSet.cancel();
		}
		// The hour starts at 0ms, the minute at 80ms, the date at 240ms and the weather at 320ms.
		// Each lasts 120ms, so the last fade ends at 440ms.
		Animator as1 = ObjectAnimator
				.ofPropertyValuesHolder(
						timeShower.hourView,
						PropertyValuesHolder.ofFloat("alpha", 1f, 0f),
						PropertyValuesHolder
								.ofFloat(
										"translationY",
										0f,
										-DisplayUtils.dpToPx(getContext(),
												36.6f)));
		as1.setDuration(stepDuration * 3);

		Animator as2 = ObjectAnimator
				.ofPropertyValuesHolder(
						timeShower.minuteView,
						PropertyValuesHolder.ofFloat("alpha", 1f, 0f),
						PropertyValuesHolder
								.ofFloat("translationY", 0f, -DisplayUtils
										.dpToPx(getContext(), 30f)));
		as2.setStartDelay(stepDuration * 2);
		as2.setDuration(stepDuration * 3);

		Animator as3 = ObjectAnimator.ofPropertyValuesHolder(dateAndMeriView,
				PropertyValuesHolder.ofFloat("alpha", 1f, 0f),
				PropertyValuesHolder.ofFloat("translationY", 0f, -DisplayUtils
						.dpToPx(getContext(), 22f)));
		as3.setStartDelay(stepDuration * 6);
		as3.setDuration(stepDuration * 3);

		Animator as4 = ObjectAnimator.ofPropertyValuesHolder(weatherView,
				PropertyValuesHolder.ofFloat("alpha", 1f, 0f),
				PropertyValuesHolder.ofFloat("translationY", 0f, -DisplayUtils
						.dpToPx(getContext(), 22f)));
		as4.setStartDelay(stepDuration * 8);
		as4.setDuration(stepDuration * 3);

		AnimatorSet as = new AnimatorSet();
		as.playTogether(as1, as2, as3, as4);
		as.start();
	}

	@Override
	public void onThemeUnpacked() {
		super.onThemeUnpacked();
		// Only the end value is set, so each view slides from wherever the pack left it back to 0;
		// for the hour, that is 36.6dp up.
		Animator as1 = ObjectAnimator
				.ofPropertyValuesHolder(
						timeShower.hourView,
						PropertyValuesHolder.ofFloat("translationY", 0f));
		as1.setDuration(stepDuration * 12);
		as1.setInterpolator(new EaseInOutInterpolator());

		// The hour alpha is given an explicit start of 0, unlike the other alpha animators, which
		// animate from their current alpha.
		Animator as1a = ObjectAnimator.ofPropertyValuesHolder(
				timeShower.hourView,
				PropertyValuesHolder.ofFloat("alpha", 0f, 1f));
		as1a.setDuration(stepDuration * 12);
		as1a.setInterpolator(new AccelerateInterpolator());

		Animator as2 = ObjectAnimator
				.ofPropertyValuesHolder(
						timeShower.minuteView,
						PropertyValuesHolder.ofFloat("translationY", 0f));
		as2.setStartDelay(stepDuration * 3);
		as2.setDuration(stepDuration * 12);
		as2.setInterpolator(new EaseInOutInterpolator());

		Animator as2a = ObjectAnimator.ofPropertyValuesHolder(
				timeShower.minuteView,
				PropertyValuesHolder.ofFloat("alpha", 1f));
		as2a.setStartDelay(stepDuration * 3);
		as2a.setInterpolator(new AccelerateInterpolator());
		as2a.setDuration(stepDuration * 12);

		Animator as3 = ObjectAnimator.ofPropertyValuesHolder(dateAndMeriView,
				PropertyValuesHolder.ofFloat("translationY", 0f));
		as3.setStartDelay(stepDuration * 6);
		as3.setDuration(stepDuration * 13);
		as3.setInterpolator(new EaseInOutInterpolator());

		Animator as4 = ObjectAnimator.ofPropertyValuesHolder(dateAndMeriView,
				PropertyValuesHolder.ofFloat("alpha", 1f));
		as4.setStartDelay(stepDuration * 7);
		as4.setInterpolator(new AccelerateInterpolator());
		as4.setDuration(stepDuration * 9);

		Animator as5 = ObjectAnimator.ofPropertyValuesHolder(weatherView,
				PropertyValuesHolder.ofFloat("translationY", 0f));
		as5.setStartDelay(stepDuration * 7);
		as5.setDuration(stepDuration * 14);
		as5.setInterpolator(new EaseInOutInterpolator());

		Animator as6 = ObjectAnimator.ofPropertyValuesHolder(weatherView,
				PropertyValuesHolder.ofFloat("alpha", 1f));
		as6.setStartDelay(stepDuration * 12);
		as6.setInterpolator(new AccelerateInterpolator());
		as6.setDuration(stepDuration * 6);

		AnimatorSet as = new AnimatorSet();
		as.playTogether(as1, as1a, as2, as2a, as3, as4, as6, as5);
		// The whole set waits 800ms before any child starts. The weather slide ends last, at 280 +
		// 560 = 840ms after that.
		as.setStartDelay(stepDuration * 20);
		unpackSet = as;
		as.start();
	}

	public class EaseInOutInterpolator implements Interpolator {

		@Override
		public float getInterpolation(float ratio) {
			float x = ratio;
			if (x <= 0.3) {
				return 14.444f * x * x;
			} else {
				return 0.6122449f * (x - 1) * (x - 1) + 1;
			}
		}

	}

}
