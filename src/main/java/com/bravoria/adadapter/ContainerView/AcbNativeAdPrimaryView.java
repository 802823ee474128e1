/*
 * A container that shows an ad's main image, or any other content view placed in it. Constructors
 * add no children; the ImageView is created lazily by loadImage or getNormalImageView. loadImage
 * replaces whatever the container holds with the image view, clears it, cancels the earlier
 * loader, shows the default image, then starts a new loader whose callback sets the bitmap.
 * addContent instead makes a given view the only child. Click settings go to the image view, and
 * listeners also go to the video view when one exists.
 */
package com.bravoria.adadapter.ContainerView;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.bravoria.adadapter.SharedAdManager;
import com.tormerio.app.analytics.Analytics;
import com.tormerio.commons.log.ErrorInfo;
import com.tormerio.commons.log.Logger;
import com.tormerio.image.ImageLoadCallback;
import com.tormerio.image.ImageLoader2;

import java.net.URL;

public class AcbNativeAdPrimaryView extends FrameLayout {
    /**
     * Null until first needed, then kept and re-added by every loadImage call.
     */
    private ImageView imageView;
    private VideoView videoView;
    /**
     * Loader from the latest loadImage call, kept so the next call can cancel it.
     */
    private ImageLoader2 imageLoader;

    private Drawable defaultImage;

    /**
     * Used as a loader target size only when both values are positive.
     */
    private int fixedWidth = 0;
    private int fixedHeight = 0;

    private Bitmap.Config bitmapConfig = null;

    /**
     * Applied when the image view is created and on every later setImageViewScaleType call.
     */
    private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;

    public AcbNativeAdPrimaryView(Context context) {
        super(context);
    }

    public AcbNativeAdPrimaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AcbNativeAdPrimaryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImageViewScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        if (imageView != null) {
            imageView.setScaleType(scaleType);
        }
    }

    public void setDefaultImage(Drawable defaultImage) {
        this.defaultImage = defaultImage;
    }

    public void setBitmapConfig(Bitmap.Config bitmapConfig) {
        this.bitmapConfig = bitmapConfig;
    }

    /**
     * Removes every child, including the image view; a later loadImage adds the image view back
     * and removes this content.
     */
    public void addContent(View content) {
        this.removeAllViews();
        this.addView(content);
    }

    private static String fileScheme = ContentResolver.SCHEME_FILE;

    public void loadImage(final Context context, final String imageUrl) {
        String imageFilePath = null;

        if (TextUtils.isEmpty(imageUrl)) {
            Logger.error("HSLog.NativeAdPrimaryView", "fillNormalImageView(), Both imageFileUri and imageUrl are null or empty! Return!");
            return;
        } else {
            // A file URL is also handed to the loader as a local path
            try {
                URL url = new URL(imageUrl);
                String protocol = url.getProtocol();

                if (fileScheme.equalsIgnoreCase(protocol)) {
                    imageFilePath = url.getFile();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (imageView == null) {
                // Built with the context argument, while getNormalImageView uses the view's own
                // context.
                imageView = new ImageView(context);
                imageView.setScaleType(scaleType);
            }

            imageView.setImageBitmap(null);
            // The view is detached from any parent, then the container is emptied and the view
            // re-added at full size, so content from addContent disappears here.
            ViewParent parent = imageView.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(imageView);
            }
            removeAllViews();
            addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Cancels requests still pending from the previous call before a new loader is made.
            if (imageLoader != null) {
                imageLoader.cancelAll();
            }

            // Set default image first; the loaded bitmap replaces it
            if (defaultImage != null) {
                imageView.setImageDrawable(defaultImage);
            }

            // Each call gets a new loader, scheduled through the shared ad manager instance.
            imageLoader = new ImageLoader2(getContext());

            imageLoader.setScheduler(SharedAdManager.getSharedInstance());

            if (fixedWidth > 0 && fixedHeight > 0) {
                imageLoader.setTargetSize(fixedWidth, fixedHeight);
            }

            if (bitmapConfig != null) {
                imageLoader.setPreferredConfig(bitmapConfig);
            }
            imageLoader.loadFromUrl(imageUrl, imageFilePath, new ImageLoadCallback() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    // The debug strings, which read the bitmap's hash and size, are built only
                    // when debug logging is on.
                    if (Logger.isDebugEnabled()) {
                        Logger.debug("Ad Image load success " + bitmap.hashCode());
                        Logger.debug("Ad Image width: " + bitmap.getWidth() + " height: " + bitmap.getHeight());
                    }
                    Analytics.logEvent("AcbAdNative_Image", "Download", "image_success");

                    // Replaces the default image shown while loading.
                    imageView.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadFailed(ErrorInfo errorInfo) {
                    // Failure only logs an event; the default image or a blank view stays.
                    Analytics.logEvent("AcbAdNative_Image", "Download", "image_failure");
                }
            }, null);
        }
    }

    /**
     * Creates the image view if needed but does not add it to the container; only loadImage does
     * that.
     */
    public ImageView getNormalImageView() {
        if (imageView == null) {
            imageView = new ImageView(getContext());
            imageView.setScaleType(scaleType);
        }
        return this.imageView;
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        // Only the image view follows the clickable state; the video view is not changed here.
        if (imageView != null) {
            imageView.setClickable(clickable);
        }
    }

    /**
     * Only views that exist at call time get the listener; an image view created later by
     * loadImage does not receive it.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);

        if (imageView != null) {
            imageView.setOnClickListener(l);
        }
        if (videoView != null) {
            videoView.setOnClickListener(l);
        }
    }
}
