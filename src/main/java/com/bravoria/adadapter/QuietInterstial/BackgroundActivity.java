package com.bravoria.adadapter.QuietInterstial;

import android.app.Activity;
import android.os.Bundle;

import com.bravoria.adadapter.InterstitialAd;

/**
 * Activity that notifies the pending ad, if any, and finishes immediately when opened.
 */
public class BackgroundActivity extends Activity {
    private static InterstitialAd pendingAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading and clearing the field before acting means a second opening of this activity
        // never notifies the same ad twice.
        InterstitialAd ad = pendingAd;
        pendingAd = null;
        if (ad != null) {
            ad.stopLoading();
        }
        finish();
    }

}
