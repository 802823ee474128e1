/*
 * A RelativeLayout whose height follows its width. The width comes from the parent spec, or 500 px
 * when unspecified, and the height is width × scaleNum. For example, width 400 with the default
 * 1.6 gives height 640. Both sizes are passed to RelativeLayout as EXACTLY specs, so the children
 * are laid out in that box.
 */
package com.jalmelor.lockscreen.lockscreen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ScalingRelativeLayout extends RelativeLayout {

    private float scaleNum = 1.6f;

    public ScalingRelativeLayout(Context context) {
        super(context);
    }

    public ScalingRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScalingRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Takes effect on the next measure pass. This setter does not request one.
     */
    public void setScaleNum(float scaleNum) {
        this.scaleNum = scaleNum;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = measureHeight(heightMeasureSpec);
        int width = measureWidth(widthMeasureSpec);
        setMeasuredDimension(height, width);
        // The parent's height spec is not used. The height is derived only from the width, and the
        // cast truncates, so 333 × 1.6 = 532.8 becomes 532.
        int heightSpec = (int) (width * scaleNum);
        // This call sets the final measured size from the two EXACTLY specs.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(heightSpec, MeasureSpec.EXACTLY));

    }

    /**
     * AT_MOST and EXACTLY both return the spec size. UNSPECIFIED falls back to 500 px.
     */
    private int measureHeight(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.AT_MOST) {
            result = specSize;
        } else if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = 500;
        }

        return result;
    }

    /**
     * Same rule as measureHeight: the spec size, or 500 px when unspecified. Only this result
     * decides the layout's width and height.
     */
    private int measureWidth(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.AT_MOST) {
            result = specSize;
        } else if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = 500;
        }

        return result;
    }
}
