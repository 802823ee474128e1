/*
 * A container that hosts a single shaped image view and loads an ad icon into it from a URL. Each
 * constructor runs initView, which creates the inner view, moves the container's own background
 * onto it, applies shape attributes from XML and adds it at full size. loadIcon clears the image,
 * cancels the previous loader, shows the default icon, then starts a new loader whose callback
 * swaps in the bitmap and logs an analytics event. Clickable state and click listeners set on the
 * container are copied onto the inner view.
 */
package com.bravoria.adadapter.ContainerView;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bravoria.adadapter.AdResourceIds;
import com.bravoria.adadapter.SharedAdManager;
import com.bravoria.commonutils.shape.ShapedImageView;
import com.tormerio.app.analytics.Analytics;
import com.tormerio.commons.log.ErrorInfo;
import com.tormerio.commons.log.Logger;
import com.tormerio.image.ImageLoadCallback;
import com.tormerio.image.ImageLoader2;

import java.net.URL;

public class AcbNativeAdIconView extends FrameLayout {

    /**
     * Created once in initView and reused for every load, so it is non-null after construction.
     */
    private ShapedImageView imageView;
    /**
     * Loader from the most recent loadIcon call, kept so the next call can cancel its pending
     * requests before starting a new one.
     */
    private ImageLoader2 iconLoader;

    //set function for customize
    private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;

    /**
     * Shown while a load is in flight and left in place if the load fails; when null the view
     * stays blank until a bitmap arrives.
     */
    private Drawable defaultIcon;

    /**
     * Passed to the loader as a target size only when both values are positive; with the default 0
     * no target size is set.
     */
    private int fixedWidth = 0;
    private int fixedHeight = 0;

    /**
     * When null, setPreferredConfig is skipped and the loader keeps its own default.
     */
    private Bitmap.Config bitmapConfig = null;

    public AcbNativeAdIconView(Context context) {
        super(context);
        initView(null);
    }

    public AcbNativeAdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public AcbNativeAdIconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(attrs);
    }

    /**
     * The value is applied at once because the inner view already exists after construction.
     */
    public void setImageViewScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        if (imageView != null) {
            imageView.setScaleType(scaleType);
        }
    }

    public void setDefaultIcon(Drawable defaultIcon) {
        this.defaultIcon = defaultIcon;
    }

    public void setBitmapConfig(Bitmap.Config bitmapConfig) {
        this.bitmapConfig = bitmapConfig;
    }

    /**
     * Compared case-insensitively, so a protocol of FILE or file both count as a local file.
     */
    private static String fileScheme = ContentResolver.SCHEME_FILE;

    public void loadIcon(final Context context, final String iconUrl) {
        String imageFilePath = null;

        if (TextUtils.isEmpty(iconUrl)) {
            Logger.error("fillIconImageView(), iconUrl are null or empty!");
            return;
        } else {
            try {
                URL url = new URL(iconUrl);
                String protocol = url.getProtocol();
                if (fileScheme.equalsIgnoreCase(protocol)) {
                    imageFilePath = url.getFile();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Cleared first so that, with no default icon, the previous ad's icon is not left
            // showing during the load.
            imageView.setImageBitmap(null);

            // Cancels the earlier loader's pending work so it is not left running when a new icon
            // is requested.
            if (iconLoader != null) {
                iconLoader.cancelAll();
            }

            // Set default icon first; the loaded bitmap replaces it
            if (defaultIcon != null) {
                imageView.setImageDrawable(defaultIcon);
            }

            // A fresh loader is created on every call and scheduled through the shared ad manager
            // instance.
            iconLoader = new ImageLoader2(getContext());

            iconLoader.setScheduler(SharedAdManager.getSharedInstance());

            // Both sides must be positive; one zero side means no target size at all.
            if (fixedWidth > 0 && fixedHeight > 0) {
                iconLoader.setTargetSize(fixedWidth, fixedHeight);
            }
            if (bitmapConfig != null) {
                iconLoader.setPreferredConfig(bitmapConfig);
            }

            iconLoader.loadFromUrl(iconUrl, imageFilePath, new ImageLoadCallback() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    Analytics.logEvent("AcbAdNative_Image", "Download", "icon_success");

                    Logger.debug("Ad Icon load success ");
                    // Reads the bitmap's size, so this callback expects a non-null bitmap.
                    Logger.debug("Ad Icon width: " + bitmap.getWidth() + " height: " + bitmap.getHeight());
                    // Replaces the default icon set above.
                    imageView.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadFailed(ErrorInfo errorInfo) {
                    // On failure only an event is logged; the default icon, or a blank view, stays
                    // in place.
                    Analytics.logEvent("AcbAdNative_Image", "Download", "icon_failure");
                }
            }, null);
        }
    }

    /**
     * The inner view fills the container, so its clickable state is kept equal to the container's.
     */
    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        if (imageView != null) {
            imageView.setClickable(clickable);
        }

    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);

        if (imageView != null) {
            imageView.setOnClickListener(l);
        }
    }

    public ImageView getImageView() {
        return this.imageView;
    }

    /**
     * The hardware layer is requested only on API 11 and above, where setLayerType exists.
     */
    private void initView(AttributeSet attrs) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        if (imageView == null) {
            imageView = new ShapedImageView(getContext());
            imageView.setScaleType(scaleType);
            // The container's background is moved onto the inner view and the container is then
            // set to transparent colour 0, so only the image view draws it.
            Drawable background = getBackground();
            setBackgroundDrawable(null);
            // setBackground exists from API 16; older versions use the older
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                imageView.setBackground(background);
            } else {
                imageView.setBackgroundDrawable(background);
            }
            this.setBackgroundColor(0);
        }

        // Attributes exist only when inflated from XML. shape_mode defaults to 0, and the corner
        // radius is read only when the mode is non-zero.
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, AdResourceIds.StyleableIds.AcbAppAdsShapedImageView);
            int shapeMode = typedArray.getInt(AdResourceIds.StyleableIds.AcbAppAdsShapedImageView_shape_mode, 0);
            imageView.setShapeMode(shapeMode);
            if (shapeMode != 0) {
                float radius = typedArray.getDimension(AdResourceIds.StyleableIds.AcbAppAdsShapedImageView_round_radius, 0);
                imageView.setRadius(radius);
            }
            // A TypedArray must be recycled after its values are read.
            typedArray.recycle();
        }

        // Removes every child of any parent the view already has, so it can be added here without
        // an exception.
        ViewParent parent = imageView.getParent();
        if (parent != null && parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeAllViews();
        }
        // Added at MATCH_PARENT in both directions, so the icon always covers the whole container.
        addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
