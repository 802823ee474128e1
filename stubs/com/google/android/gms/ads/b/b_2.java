// Stand-in for Google Mobile Ads (play-services-ads <= 17, obfuscated): b_2 = MediaView.
package com.google.android.gms.ads.b;

import android.content.Context;
import android.widget.FrameLayout;

public class b_2 extends FrameLayout {
    public b_2(Context context) {
        super(context);
    }
}
