/*
 * Loads express ads for one placement and hands them back as ViewAd instances. The static load
 * preloads ads into the placement's controller, which it gets from ExpressAdManager. loadAds has
 * the inherited loader take ads from that same controller, reached through getPool. It adapts the
 * loader's callbacks to ExpressAdListener and wraps each result so callers see only ViewAd.
 */
package com.bravoria.expressads;

import android.content.Context;

import com.bravoria.adadapter.Ad;
import com.bravoria.adadapter.AdAdapter2;
import com.bravoria.adadapter.ViewAd;
import com.bravoria.expressads.wrapper.AdWrapper;
import com.bravoria.placement.AbstractAdLoader;
import com.bravoria.placement.AdPlacementController;
import com.tormerio.commons.log.ErrorInfo;
import com.tormerio.commons.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class ExpressAd extends AbstractAdLoader {
    public ExpressAd(Context context, String name) {
        super(context, name);
    }

    public static void load(Context context, int count, String name) {
        // On bad input nothing is preloaded and only an error is logged.
        if (count <= 0 || name.length() == 0) {
            Logger.error("Parameter is not legal");
            return;
        }
        AdPlacementController ad = ExpressAdManager.getInstance().getAd(context, name);
        if (ad != null) {
            ad.preloadAds(context, count);
        }
    }

    @Override
    protected AdPlacementController getPool() {
        // Looked up once and cached in the inherited pool field, so later calls reuse the same
        // controller for this placement.
        if (pool == null) {
            pool = ExpressAdManager.getInstance().getAd(context, placement);
        }
        return pool;
    }

    /**
     * Loads ads from the pool.
     */
    public void loadAds(int count, final ExpressAdListener listener) {
        // With a null listener the loader runs with no callback and the results are never wrapped.
        LoadListener loadListener = null;
        if (listener != null) {
            loadListener = new LoadListener() {
                @Override
                public void onAdsLoaded(AbstractAdLoader loader, List<Ad> ads) {
                    listener.onAdLoaded((ExpressAd) loader, wrapAds(ads));
                }

                @Override
                public void onLoadFinished(AbstractAdLoader loader, ErrorInfo error) {
                    listener.onAdLoadFailed((ExpressAd) loader, error);
                }

            };
        }
        super.load(count, loadListener);
    }

    private static List<ViewAd> wrapAds(final List<Ad> ads) {
        List<ViewAd> adList = new ArrayList<>();
        // Keeps list order. Nulls, and ads that are neither ViewAd nor AdAdapter2, are dropped, so
        // the result can be shorter than the input.
        for (Ad ad : ads) {
            if (ad == null) {
                continue;
            }
            if (ad instanceof ViewAd) {
                adList.add((ViewAd) ad);
            } else if (ad instanceof AdAdapter2) {
                adList.add(new AdWrapper((AdAdapter2) ad));
            }
        }
        return adList;
    }

    public interface ExpressAdListener {
        void onAdLoaded(ExpressAd ad, List<ViewAd> list);

        void onAdLoadFailed(ExpressAd ad, ErrorInfo info);
    }
}
