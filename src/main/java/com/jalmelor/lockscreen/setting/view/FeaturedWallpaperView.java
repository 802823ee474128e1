/*
 * Builds the header shown above the wallpaper list from a list of featured wallpaper groups. A
 * single group becomes one static card, and several groups become an endlessly swiping ViewPager
 * with dot indicators. The owning WallpaperAdapter supplies the context, the image display options
 * and the loading listener. getView returns the finished view, which stays null for a null or
 * empty list. In pager mode, setupPages inflates one reusable page view per slot and one dot per
 * group before FeaturePagerAdapter is attached, and the adapter binds a group to a page view each
 * time a position is instantiated. Clicks on any card go to every listener registered through
 * addListener.
 */
package com.jalmelor.lockscreen.setting.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalmelor.lockscreen.setting.WallpaperGroup;
import com.jalmelor.lockscreen.setting.WallpaperInfo;
import com.jalmelor.lockscreen.util.DisplayUtils;
import com.tormerio.commons.log.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

import java.util.ArrayList;
import java.util.List;

public class FeaturedWallpaperView {

    private WallpaperAdapter adapter;
    private int featureCount;
    private List<OnFeatureClickListener> listeners;
    private int pageCount;
    private Context context;
    private List<WallpaperGroup> features;
    private View rootView;
    private boolean hasMultiplePages = false;

    /**
     * One dot per original group, indexed by pager position modulo featureCount.
     */
    private ImageView[] indicators;
    /**
     * One inflated card per pager slot, reused for every position that maps to it by position
     * modulo pageCount; each carries a FeatureItemTag as its tag.
     */
    private View[] pageViews;
    private ViewPager viewPager;
    private int currentIndex;

    FeaturedWallpaperView(WallpaperAdapter adapter, List<WallpaperGroup> features) {

        context = adapter.getContext();
        this.adapter = adapter;

        listeners = new ArrayList<>();

        this.features = features;

        // A null list leaves rootView null; an empty list passes this check but matches neither
        // branch below, so rootView also stays null.
        if (features == null) {
            return;
        }

        featureCount = features.size();
        if (featureCount == 1) {

            hasMultiplePages = false;
            Logger.e("viewW size == 1");

            final WallpaperGroup group = features.get(0);

            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.layout_wallpaper_featured_view, null);

            final ImageView imageView = (ImageView) view.findViewById(com.facebook.R.id.image);
            ImageLoader.getInstance().displayImage(group.getImageUrl(), imageView, adapter.getDisplayOptions(), adapter.getImageLoadingListener());

            ((TextView) view.findViewById(R.id.wallpaper_head_title)).setText(group.getTitle());
            ((TextView) view.findViewById(R.id.wallpaper_head_sub)).setText(group.getSubtitle());

            // The listener list is read at click time, so listeners added after construction still
            // receive this group.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listeners != null && listeners.size() > 0) {
                        for (OnFeatureClickListener listener : listeners) {
                            listener.onFeatureClick(group);
                        }
                    }
                }
            });
            rootView = view;

        } else if (featureCount > 1) {

            Logger.e("viewW size == " + featureCount);

            hasMultiplePages = true;

            // with only two features the list is doubled to fill the pager
            if (featureCount == 2) {
                // ViewPager keeps the current page and one on each side by default; with two cards
                // both side pages would map to the same view, so four slots are used. features
                // then holds the two groups twice, which also changes the caller's list, while
                // featureCount stays 2 for the dots.
                pageCount = featureCount * 2;
                features.addAll(features);
            } else {
                pageCount = featureCount;
            }

            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.layout_wallpaper_featured_viewpager, null);

            viewPager = (ViewPager) view.findViewById(R.id.viewpager);
            LinearLayout indicatorLayout = (LinearLayout) view.findViewById(R.id.viewpager_tips);

            Logger.e("layout == " + indicatorLayout);

            // Must run before the adapter is set and before indicators is read below, since both
            // depend on pageViews and indicators existing.
            setupPages(indicatorLayout);

            FeaturePagerAdapter pagerAdapter = new FeaturePagerAdapter();
            viewPager.setAdapter(pagerAdapter);

            currentIndex = 0;
            indicators[currentIndex].setBackgroundResource(R.drawable.setting_wallpaper_feature_checked);
            // Starting deep inside the Integer.MAX_VALUE range lets the user swipe backward too.
            // The start is a multiple of featureCount, so it maps to group 0: three groups start
            // at 3000 and 3000 % 3 = 0, and with two groups 2000 % 4 is also 0, so page slot and
            // dot agree.
            viewPager.setCurrentItem(featureCount * 1000);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int p1, float p2, int p3) {
                }

                @Override
                public void onPageSelected(int p1) {
                    // Reduces the pager position to a group index; with two groups, positions 2001
                    // and 2003 both light dot 1.
                    currentIndex = p1 % featureCount;
                    highlightIndicator(currentIndex);
                }

                @Override
                public void onPageScrollStateChanged(int p1) {
                }
            });

            rootView = view;
        }
    }

    /**
     * Creates pageCount cards, each tagged with a FeatureItemTag holding its image and text views
     * so instantiateItem can rebind them without lookups. It then adds featureCount unchecked dots
     * to layout, at wrap-content size with 4dp margins left and right.
     */
    private void setupPages(LinearLayout layout) {
        pageViews = new View[pageCount];
        indicators = new ImageView[featureCount];
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
        int tmp = DisplayUtils.dpToPx(context, 4.0F);
        params.setMargins(tmp, 0, tmp, 0);
        for (int i = 0; i < pageCount; i++) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.layout_wallpaper_featured_view, null);

            FeatureItemTag tag = new FeatureItemTag();
            tag.image = (ImageView) view.findViewById(com.facebook.R.id.image);
            tag.title = (TextView) view.findViewById(R.id.wallpaper_head_title);
            tag.subtitle = (TextView) view.findViewById(R.id.wallpaper_head_sub);
            view.setTag(tag);

            pageViews[i] = view;
        }
        
        for (int i = 0; i < featureCount; i++) {
            indicators[i] = new ImageView(context);
            indicators[i].setBackgroundResource(R.drawable.setting_wallpaper_feature_unchecked);
            layout.addView(indicators[i], params);
        }
    }

    /**
     * Holder kept as each page view's tag.
     */
    private class FeatureItemTag {
        ImageView image;
        TextView title;
        TextView subtitle;
        /**
         * Pager position the view was last bound to; destroyItem compares it so it does not remove
         * a view already reused for another position.
         */
        int position;
    }

    public View getView() {
        return rootView;
    }

    /**
     * Checks the dot at index and unchecks all others; index must be below indicators.length,
     * which p1 % featureCount ensures.
     */
    private void highlightIndicator(int index) {
        for (int i = 0; i < indicators.length; i++) {
            if (i == index) {
                indicators[i].setBackgroundResource(R.drawable.setting_wallpaper_feature_checked);
            } else {
                indicators[i].setBackgroundResource(R.drawable.setting_wallpaper_feature_unchecked);
            }

        }
    }

    /**
     * Null listeners are ignored; duplicates are kept and notified once per registration.
     */
    public void addListener(OnFeatureClickListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public interface OnFeatureClickListener {

        public void onFeatureClick(WallpaperGroup group);
    }

    public class FeaturePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Effectively endless so pages wrap around; positions are mapped back to slots by
            // modulo.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup view, int position, Object o) {
            // Uses the same position-to-slot mapping as instantiateItem.
            View tmp = pageViews[position % pageViews.length];
            final WallpaperInfo info = (WallpaperInfo) features.get(position % pageViews.length);
            // With three groups the view may already be shown again for a newer position.
            if (((FeatureItemTag) tmp.getTag()).position == position) {
                view.removeView(tmp);
            }
            Logger.e("ImageViewPager remove ==   p == " + position);
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            // The group and view come from the same slot; for example, with five groups position
            // 5003 uses slot 3.
            final WallpaperGroup group = features.get(position % pageViews.length);
            View v = pageViews[position % pageViews.length];
            // A slot view can still be attached for another position, so it is detached first,
            // since addView fails for a view that already has a parent.
            if (v.getParent() != null) {
                ((ViewGroup) v.getParent()).removeView(v);
            }
            view.addView(v, 0);
            // The listener is replaced on every bind, so a click reports the group now shown, not
            // one from an earlier position.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listeners != null && listeners.size() > 0) {
                        for (OnFeatureClickListener listener : listeners) {
                            listener.onFeatureClick(group);
                        }
                    }
                }
            });
            FeatureItemTag tag = (FeatureItemTag)v.getTag();
            // Recorded so a later destroyItem for the earlier position leaves this view in place.
            tag.position = position;
            ImageLoader.getInstance().displayImage(group.getImageUrl(), tag.image, adapter.getDisplayOptions(), adapter.getImageLoadingListener());
            tag.title.setText(group.getTitle());
            tag.subtitle.setText(group.getSubtitle());
            return v;
        }
    }
}
