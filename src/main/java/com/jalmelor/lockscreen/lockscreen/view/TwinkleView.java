/*
 * Draws three upward-pointing chevrons stacked vertically, each made of two anti-aliased lines,
 * and sweeps a vertical gradient highlight across them. Sizes come from dp values when the view is
 * constructed. The gradient, stroke width and matrix are set up on the first size change with a
 * nonzero width. From then on each onDraw shifts the gradient and queues a handler message that
 * calls postInvalidate 80 ms later, so drawing and the handler keep each other running.
 */
package com.jalmelor.lockscreen.lockscreen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.jalmelor.lockscreen.util.DisplayUtils;

/**
 * {@link View} which draws three stacked chevrons with a moving gradient highlight.
 */
public class TwinkleView extends View {
    
    private Paint paint;
    private LinearGradient gradient;
    private Matrix matrix;

    /**
     * Vertical translation applied to the gradient; it starts at 0 and is changed by onDraw on
     * every frame.
     */
    private int offsetY;

    private int viewWidth, viewHeight;
    private int centerX;

    /**
     * Y of the lowest chevron's outer ends; onDraw moves it up by starSize per chevron, so it is
     * reset at the start of each draw.
     */
    private int baseY;

    /**
     * Height of the gradient band, which also sets the step and wrap limits for offsetY.
     */
    private int travelHeight;

    private int paddingBottom = 0;

    private int starSize = 24;
    private int starHalfWidth = 27;
    private int starGap = 18;

    public TwinkleView(Context context) {
        super(context);
        initPaint(context);
    }

    public TwinkleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public TwinkleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint(context);
    }
    
    private void initPaint(Context context) {
        paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        
        loadDimensions(context);
    }

    private void loadDimensions(Context context) {
        paddingBottom = getPaddingBottom();

        starSize = DisplayUtils.dpToPx(context, 8.0F);
        starHalfWidth = DisplayUtils.dpToPx(context, 9.0F);
        starGap = DisplayUtils.dpToPx(context, 6.0F);
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Setup happens only once, on the first size change where the measured width is nonzero;
        // later size changes keep the first geometry. Until then matrix stays null and onDraw does
        // not animate.
        if (viewWidth == 0) {
            viewWidth = getMeasuredWidth();
            viewHeight = getMeasuredHeight();
            
            if (viewWidth > 0) {
                paddingBottom = 0;
            
                centerX = viewWidth / 2;
                
                // Worked example, assuming dpToPx returns 8, 9 and 6: travelHeight = 16 + 18 + 4 =
                // 38 and baseY = 16 + 6 + 4 = 26, so the band runs from y = -12 to 26.
                travelHeight = starSize * 2 + starGap * 3 + 4;
                baseY = starSize * 2 + starGap + 4;
                final float travelStartY = baseY - travelHeight, travelEndY = baseY;
                
                // Colours run translucent black, opaque white from 30% to 70%, then translucent
                // black. CLAMP extends the end colour beyond the band, so chevrons outside it show
                // the dim colour.
                gradient = new LinearGradient(0, travelStartY, 0, travelEndY, 
                        new int[] { 0x4c000000, 0xffffffff, 0xffffffff, 0x4c000000 }, 
                        new float[] { 0, .3f, .7f, 1 }, Shader.TileMode.CLAMP);
                paint.setShader(gradient);
                paint.setStrokeWidth(4);
                
                matrix = new Matrix();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        baseY = starSize * 2 + starGap + 4;
        
        // Each pass draws a chevron whose apex is starGap above baseY, then moves up by starSize.
        for (int i = 0; i < 3; i++) {
            // draw one chevron from two lines
            canvas.drawLine(centerX - starHalfWidth, baseY, centerX + 1, baseY - starGap, paint);
            canvas.drawLine(centerX, baseY - starGap, centerX + starHalfWidth, baseY, paint);
            
            baseY -= starSize;
        }
        
        if (matrix != null) {
            // With travelHeight 38, offsetY drops 7 per frame. Once it falls below -38 it jumps to
            // 76, which moves the band below the chevrons, and the sweep starts again from the
            // bottom.
            offsetY -= travelHeight / 5;
            if (offsetY < -travelHeight)
                offsetY = (int) (travelHeight * 2f);
            
            matrix.setTranslate(0, offsetY);
            gradient.setLocalMatrix(matrix);
            
            // Removing the pending message first keeps at most one redraw queued, even when onDraw
            // runs for other reasons.
            handler.removeMessages(100);
            handler.sendEmptyMessageDelayed(100, 80);
        }
    }
    
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the view.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
            case 100:
                postInvalidate();
                break;
            }
        }
    };
}
