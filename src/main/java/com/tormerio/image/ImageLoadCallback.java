/*
 * Receives the result of one image load: either a bitmap or an error.
 */
package com.tormerio.image;

import android.graphics.Bitmap;

import com.tormerio.commons.log.ErrorInfo;

public interface ImageLoadCallback {
    void onBitmapLoaded(Bitmap bitmap);

    void onLoadFailed(ErrorInfo error);

}
