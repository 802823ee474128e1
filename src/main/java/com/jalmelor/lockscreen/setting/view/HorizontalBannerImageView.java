/*
 * An ImageView whose height follows its width: it uses a styled aspect-ratio attribute when one is
 * set, otherwise the background drawable's intrinsic proportions, and normal measuring when
 * neither applies.
 */
package com.jalmelor.lockscreen.setting.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jalmelor.lockscreen.Attrs;

public class HorizontalBannerImageView extends ImageView {

    private float aspectRatio;

    public HorizontalBannerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, Attrs.HorizontalBannerStyleable.HorizontalBannerImageView);
        // Attribute index 0, defaulting to -1, which means no ratio was given.
        aspectRatio = typedArray.getFloat(0, -1);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable background = getBackground();

        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        if (background != null && aspectRatio < 0) {
            // Example: width 1080 with a 720×240 background gives ceil(1080 × 240 / 720) = 360.
            int measuredHeight = (int) Math.ceil(1.f * measuredWidth * background.getIntrinsicHeight() / background.getIntrinsicWidth());
            setMeasuredDimension(measuredWidth, measuredHeight);
        } else if (aspectRatio >= 0){
            // The ratio is width over height, so width 1080 with ratio 3 gives height 360.
            setMeasuredDimension(measuredWidth, (int) Math.ceil(1.f * measuredWidth / aspectRatio));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
