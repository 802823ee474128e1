package com.jalmelor.lockscreen.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalmelor.lockscreen.setting.view.DailyWallpaperPage;
import com.jalmelor.lockscreen.setting.view.ItemEventListener;
import com.jalmelor.lockscreen.setting.view.RecommendWallpaperPage;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

/**
 * The wallpaper tab of the settings hub: the daily (0), recommended (1) and category (2) pages.
 */
public class WallpaperFragment extends Fragment {
    private static final int[] PAGE_LAYOUTS = {R.layout.layout_wallpaper_daily_page,
            R.layout.layout_wallpaper_recommend_page, R.layout.layout_wallpaper_category_page};
    private static final int[] PAGE_TITLES = {R.string.wallpaper_tab_daily,
            R.string.wallpaper_tab_recommend, R.string.wallpaper_tab_category};

    private ViewPager viewPager;
    private DailyWallpaperPage dailyPage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_wallpaper, container, false);
        final View[] pages = new View[PAGE_LAYOUTS.length];
        for (int i = 0; i < pages.length; i++) {
            pages[i] = inflater.inflate(PAGE_LAYOUTS[i], null, false);
        }
        dailyPage = (DailyWallpaperPage) pages[0];
        dailyPage.setOnImageClickListener(new PreviewListener(0) {
            @Override
            public void onItemClick(int position, boolean editMode) {
                dailyPage.onThumbnailClicked(position);
                super.onItemClick(position, editMode);
            }
        });
        final RecommendWallpaperPage recommendPage = (RecommendWallpaperPage) pages[1];
        recommendPage.setOnImageClickListener(new PreviewListener(1) {
            @Override
            public void onItemClick(int position, boolean editMode) {
                recommendPage.onThumbnailClicked(position);
                super.onItemClick(position, editMode);
            }
        });

        viewPager = (ViewPager) root.findViewById(R.id.viewpager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages[position]);
                return pages[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(PAGE_TITLES[position]);
            }
        });
        ((TabLayout) root.findViewById(R.id.tabs)).setupWithViewPager(viewPager);
        return root;
    }

    /**
     * The daily page's guide header follows the daily wallpaper setting each time the page is shown:
     * on resume and when the hub shows this tab again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            dailyPage.updateHeaderVisibility();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            dailyPage.updateHeaderVisibility();
        }
    }

    public int getPageType() {
        return viewPager != null ? viewPager.getCurrentItem() : 0;
    }

    /**
     * Opens the preview of the tapped wallpaper; "from" tells ViewWallpaperActivity which list it is.
     */
    private class PreviewListener implements ItemEventListener {
        private final int from;

        PreviewListener(int from) {
            this.from = from;
        }

        @Override
        public void onItemClick(int position, boolean editMode) {
            Intent intent = new Intent(getActivity(), ViewWallpaperActivity.class);
            intent.putExtra("from", from);
            intent.putExtra("index", position);
            startActivity(intent);
        }

        @Override
        public boolean onItemLongClick(int position) {
            return false;
        }
    }
}
