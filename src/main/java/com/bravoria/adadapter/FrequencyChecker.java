/*
 * Asks a content provider whether an adapter may load an ad, passing its AdapterConfig in a Bundle
 * and retrying while the provider returns nothing.
 */
package com.bravoria.adadapter;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

class FrequencyChecker
{
    static boolean canLoadAd(Context context, AdapterConfig config)
    {
        Bundle extras = new Bundle();
        extras.putSerializable("adapterconfig", config);
        Bundle bundle = callProvider(context, FrequencyCapProvider.getFrequencyCapUri(context), "canLoadAdAndRecordLoadingAd", null, extras);
        // A missing answer and a false CanLoadAd both mean no.
        return bundle != null && bundle.getBoolean("CanLoadAd");
    }

    /**
     * Makes up to two calls with a 3 ms pause after each null result, then one last call, so at
     * most three calls. An interrupt restores the flag and returns null, and an
     * IllegalArgumentException from the resolver also ends in null.
     */
    private static Bundle callProvider(Context context, Uri uri, String method, String arg, Bundle extras)
    {
        Bundle bundle = null;
        try
        {
            final int retry = 2;

            int i = 0;
            while (i < retry)
            {
                bundle = context.getContentResolver().call(uri, method, arg, extras);
                if (bundle != null)
                {
                    return bundle;
                } else
                {
                    try
                    {
                        Thread.sleep(3);
                    } catch (InterruptedException e)
                    {
                        e.printStackTrace();
                        Thread.currentThread().interrupt();
                        return bundle;
                    }
                }
                i++;
            }

            // final try
            bundle = context.getContentResolver().call(uri, method, arg, extras);
        } catch (IllegalArgumentException ignore)
        {
        }
        return bundle;
    }

}
