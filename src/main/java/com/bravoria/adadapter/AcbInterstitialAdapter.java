/*
 * Abstract interstitial base that only forwards its context and config to AdAdapter.
 */
package com.bravoria.adadapter;

import android.content.Context;

public abstract class AcbInterstitialAdapter extends AdAdapter {

    public AcbInterstitialAdapter(Context context, AdConfig config) {
        super(context, config);
    }

}
