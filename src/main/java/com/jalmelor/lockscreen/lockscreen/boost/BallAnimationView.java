/*
 * Hosts one BallAnimator in a vertical LinearLayout and drives its color and vertical position
 * from a level between 0 and 100. The constructor configures and starts the animator, then applies
 * level 80. setProgress picks a color, either by band in colorForLevel or by blending across two
 * levels in interpolateColor, hands the raw progress to the animator, and updateBallPosition turns
 * the stored level into a top margin. The level is saved in SavedState and replayed through
 * setProgress on restore.
 */
package com.jalmelor.lockscreen.lockscreen.boost;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalmelor.lockscreen.util.DisplayUtils;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

public class BallAnimationView extends LinearLayout {

    private BallAnimator ballAnimator;
    /**
     * Capped at 100 by setProgress but never floored; read by updateBallPosition and written to
     * the saved state.
     */
    private int level;

    /**
     * Read once from resources; interpolateColor compares colors against these by value to spot
     * the red-to-green case.
     */
    private int redColor;
    private int greenColor;
    private int orangeColor;

    public BallAnimationView(Context context) {
        this(context, null);
    }

    public BallAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BallAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Defaults handed to the ball: a 3 dp ring stroke, full alpha, 0.1 inner-circle alpha and
        // a red ring.
        this(context, attrs, defStyleAttr, DisplayUtils.dpToPx(context, 3), 1f, 0.1f, Color.RED);
    }

    private BallAnimationView(Context context, AttributeSet attrs, int defStyleAttr,int strokeWidth,float alpha,float innerCircleAlpha,int ringColor) {
        super(context, attrs, defStyleAttr);

        setOrientation(VERTICAL);

        redColor = getResources().getColor(R.color.clean_app_red);
        orangeColor =  getResources().getColor(R.color.clean_app_orange);
        greenColor =  getResources().getColor(R.color.clean_app_green);

        LinearLayout.LayoutParams layoutParams
                = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(layoutParams);

        level = 80;

        ballAnimator = new BallAnimator(context, null);
        ballAnimator.setRingStyle(strokeWidth,alpha,innerCircleAlpha);
        ballAnimator.setRingColor(ringColor);
        ballAnimator.initDrawing();
        ballAnimator.initAnimation();
        // Animation begins one second after construction, posted through the view's own message
        // queue rather than started at once.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                ballAnimator.startAnimating();
            }
        }, 1000);

        addView(ballAnimator);
        // Level 80 falls in the red band. getHeight() is still 0 here, so the top margin stays 0
        // until updateBallPosition runs again after layout.
        setProgress(level,new int[0]);
    }

    /**
     * progress: 0~100
     *
     * colorRange: optional parameter
     * the ball color will from colorRange[0] to colorRange[1] when progress change
     */
    public void setProgress(int progress,int... colorRange) {
        // A non-empty colorRange must hold at least two values; only the first two are read, as
        // start and end levels for interpolateColor.
        int ballColor;
        if(colorRange.length == 0) {
            ballColor = colorForLevel(progress);
        } else {
            ballColor = interpolateColor(progress,colorRange[0],colorRange[1]);
        }
        // Only the stored level is capped: color and animator get the raw progress, so 120 stores
        // 100 but passes 120 on.
        level = progress <=  100 ? progress : 100;

        ballAnimator.setLevel(progress);
        ballAnimator.setBallColor(ballColor);
        updateBallPosition();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        // Recomputes the margin when the window gains focus, when getHeight() normally holds the
        // laid-out size instead of the 0 seen during construction.
        if (hasWindowFocus) {
            updateBallPosition();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    // moves the ball down according to the current level
    private void updateBallPosition() {
        // The margin is the empty share of the height: level 80 in a 500 px view gives (1 - 0.8) *
        // 500 = 100 px; level 0 pushes the ball down by the full height, level 100 leaves it at
        // the top.
        int top = (int) ((1 - level / 100f) * getHeight());
        ViewGroup.LayoutParams layoutParams = ballAnimator.getLayoutParams();
        // The cast relies on the LinearLayout params the child received from addView.
        if (null != layoutParams) {
            ((LayoutParams) layoutParams).topMargin = top;
        }
        // Reassigning the params requests a new layout so the changed margin takes effect.
        ballAnimator.setLayoutParams(layoutParams);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        //begin boilerplate code that allows parent classes to save state
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        //end

        ss.level = level;

        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast assumes the state came from onSaveInstanceState. The saved level is reapplied
        // with band colors, so an earlier colorRange is not kept.
        SavedState ss = (SavedState) state;
        //begin boilerplate code so parent classes can restore state
        super.onRestoreInstanceState(ss.getSuperState());
        //end

        setProgress(ss.level,new int[0]);
    }

    /**
     * The int is written after the superclass state and read after it in the Parcel constructor;
     * the two orders must match.
     */
    private static class SavedState extends BaseSavedState {
        int level;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            level = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(level);
        }

        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    /**
     * Below 40, negatives included, gives green; 40 to 79 gives orange; 80 and above gives red.
     */
    public int colorForLevel(int level) {
        if (level < 40) {
            return greenColor;
        } else if (level < 80) {
            return orangeColor;
        } else {
            return redColor;
        }
    }

    /**
     * interpolate color with current level and color range
     */
    public int interpolateColor(int level,int upperLevel,int maxLevel) {
        // upperLevel is where the blend starts and maxLevel where it ends, each mapped to its band
        // color. If both land in one band, that color is returned and level is ignored.
        int colorStart = colorForLevel(upperLevel);
        int colorFinal = colorForLevel(maxLevel);
        int result = colorStart;

        if(colorStart != colorFinal) {
            // Only a red start with a green end is split at the midpoint through orange: with 80
            // and 20, level 60 blends red to orange over 80 to 50, level 40 blends orange to green
            // over 50 to 20.
            if(colorStart == redColor && colorFinal == greenColor) {
                int midLevel = (maxLevel + upperLevel) / 2;
                if(level > midLevel) {
                    colorFinal = orangeColor;
                    maxLevel = midLevel;
                } else {
                    colorStart = orangeColor;
                    upperLevel = midLevel;
                }
            }
            // Only RGB channels are blended; Color.rgb makes the result fully opaque.
            int startRed = Color.red(colorStart);
            int startGreen = Color.green(colorStart);
            int startBlue = Color.blue(colorStart);

            int finalRed = Color.red(colorFinal);
            int finalGreen = Color.green(colorFinal);
            int finalBlue = Color.blue(colorFinal);

            // Weights are (level - maxLevel)/(upperLevel - maxLevel) for the start colour and the
            // rest for the final colour. With upperLevel=80, maxLevel=20 and level=50, the red to
            // green path narrows the bounds to 50 and 20, so orange gets 30/30. If both bounds fall
            // in different bands they cannot be equal, so the divisor is never zero here. Integer
            // division rounds each term down.
            int red = (startRed * (level - maxLevel) / (upperLevel - maxLevel)) + (finalRed * (upperLevel - level) / (upperLevel - maxLevel));
            int green = (startGreen * (level - maxLevel) / (upperLevel - maxLevel)) + (finalGreen * (upperLevel - level) / (upperLevel - maxLevel));
            int blue = (startBlue * (level - maxLevel) / (upperLevel - maxLevel)) + (finalBlue * (upperLevel - level) / (upperLevel - maxLevel));

            result = Color.rgb(red, green, blue);
        }
        return result;
    }

}
