package com.jalmelor.lockscreen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jalmelor.lockscreen.util.FileUtils;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

import java.io.File;

/**
 * A TextView whose typeface comes from its "typefacePath" attribute: an asset path ("fonts/...")
 * or the url of a theme font, used from its downloaded file once it is there.
 */
public class TypefacedTextView extends TextView {

    private String typefacePath;

    public TypefacedTextView(Context context) {
        super(context);
    }

    public TypefacedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TypefacedTextView);
        typefacePath = a.getString(0);
        a.recycle();
        applyTypeface();
    }

    public void applyTypeface() {
        if (TextUtils.isEmpty(typefacePath)) {
            return;
        }
        Typeface typeface = null;
        if (typefacePath.startsWith("fonts/")) {
            typeface = Typeface.createFromAsset(getContext().getAssets(), typefacePath);
        } else {
            File file = FileUtils.getThemeFile(typefacePath);
            if (FileUtils.isFileNonEmpty(file)) {
                typeface = Typeface.createFromFile(file);
            }
        }
        if (typeface != null) {
            setTypeface(typeface);
        }
    }
}
