/*
 * Clips an image view's content to a rounded rectangle, or a circle in shape mode 2, by drawing an
 * alpha mask over the rendered image with a destination-in paint. Shape mode and radius come from
 * XML attributes or the setters. onLayout turns them into a RoundRectShape and a full-size mask
 * bitmap, and onDraw applies that mask after the normal image drawing. Mode 0, and any other
 * unlisted mode, draws the image unclipped.
 */
package com.bravoria.commonutils.shape;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tormerio.resources.R;

import java.util.Arrays;

/**
 * Image view with rounded corners
 */
public class ShapedImageView extends ImageView {
    /**
     * 0 draws unclipped, 1 rounds the corners by radius, and 2 replaces radius at layout with half
     * the smaller side.
     */
    private int shapeMode = 0;
    private float radius = 0;
    private Paint paint;

    private Shape shape;
    private Bitmap mask;

    public ShapedImageView(Context context) {
        super(context);
        init(null);
    }

    public ShapedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Puts the view on its own layer, so the DST_IN mask blends with this view's pixels
            // rather than with whatever lies beneath it.
            setLayerType(LAYER_TYPE_HARDWARE, null);
        }
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AcbAppAdsShapedImageView);
            shapeMode = a.getInt(R.styleable.AcbAppAdsShapedImageView_shape_mode, 0);
            radius = a.getDimension(R.styleable.AcbAppAdsShapedImageView_round_radius, 0);
            a.recycle();
        }
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setColor(0xff000000);
        // Destination-in keeps drawn image pixels only where the shape's mask is opaque, which cuts
        // off the corners.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public void setShapeMode(int shapeMode) {
        this.shapeMode = shapeMode;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            switch (shapeMode) {
                case 2:
                    // Example: a 100 x 60 view gets radius 30. That gives a circle when the view
                    // is square and rounded ends otherwise.
                    radius = Math.min(getWidth(), getHeight()) / 2f;
                    break;
            }
            // The shape is built once, from the radius at the first changed layout, and later
            // layouts only resize it. A setRadius call therefore affects the shape only if it
            // comes before that first layout.
            if (shape == null) {
                float[] radiusArray = new float[8];
                Arrays.fill(radiusArray, radius);
                shape = new RoundRectShape(radiusArray, null, null);
            }
            shape.resize(getWidth(), getHeight());
            // The mask spans the whole view and is transparent outside the shape, so the corners
            // are masked too; a shape drawn straight with the paint leaves the pixels it misses.
            if (getWidth() > 0 && getHeight() > 0) {
                mask = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                shape.draw(new Canvas(mask), new Paint(Paint.ANTI_ALIAS_FLAG));
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Restoring to the recorded count undoes this save and any saves the image drawing left
        // unbalanced.
        int i = canvas.getSaveCount();
        canvas.save();
        super.onDraw(canvas);
        switch (shapeMode) {
            case 2:
            case 1:
                if (mask != null) {
                    canvas.drawBitmap(mask, 0, 0, paint);
                }
                break;
            case 0:
            default:
                break;
        }
        canvas.restoreToCount(i);
    }
}
