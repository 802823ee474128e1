/*
 * Shows two theme pages, locker and launcher, in a ViewPager linked to a TabLayout, and keeps
 * whichever page is showing up to date through the fragment's lifecycle. onCreateView registers a
 * package add/remove receiver on the host activity. onViewCreated builds the tabs and the adapter,
 * then jumps to the page requested in the bundle passed to setInitialArgs. onStart, page switches,
 * app installs or removals and a successful apply result all go through ThemePagerAdapter to
 * refresh one frame. The shared currentPage field decides which frame a refresh reaches.
 */
package com.jalmelor.lockscreen.setting;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalmelor.lockscreen.DataSyncClient;
import com.jalmelor.lockscreen.setting.view.LauncherThemeFrame;
import com.jalmelor.lockscreen.setting.view.ThemeFrame;
import com.jalmelor.lockscreen.theme.SyncThemeManager;
import com.jalmelor.lockscreen.theme.ThemeInfo;
import com.jalmelor.lockscreen.EventLogger;
import com.jalmelor.lockscreen.util.GoogleAnalyticsUtils;
import com.jalmelor.lockscreen.util.ResultReporter;
import com.jalmelor.lockscreen.view.MessageDialog;
import com.tormerio.commons.log.Logger;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

import java.util.ArrayList;
import java.util.List;

public class ThemeFragment extends Fragment {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ThemePagerAdapter pagerAdapter;
    /**
     * Created together with the locker frame in createLockerFrame and handed to that frame; it
     * reacts to a tapped theme thumbnail.
     */
    private ThemeFrame.ThemeClickListener themeClickListener;
    /**
     * Non-null means the receiver is registered on the activity; onCreateView and onDestroy both
     * test it so registration happens once and is undone once.
     */
    private PackageChangeReceiver packageReceiver;
    /**
     * Page index kept by the pager's page-change listener, where 0 is the locker page and 1 the
     * launcher page; it starts at 0 before any selection.
     */
    private int currentPage = 0;
    /**
     * Optional bundle read only in onViewCreated, so it must be set before the view is created to
     * choose the opening page.
     */
    private Bundle initialArgs;
    /**
     * Captured in onAttach; used to register and unregister the receiver, inflate both frames and
     * show the dialog.
     */
    private Activity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The receiver is registered on the first view creation only and unregistered in onDestroy,
        // so recreating the view does not register it again.
        if (packageReceiver == null) {
            // Relies on the activity field, which onAttach sets before onCreateView runs.
            registerPackageReceiver();
        }
        View view = inflater.inflate(R.layout.layout_theme_fragment, container, false);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // On the launcher page the launcher frame is always re-activated; on the locker page the
        // locker frame is refreshed only when SyncThemeManager reports that the current theme
        // changed, after reloading it.
        if (currentPage == 1) {
            pagerAdapter.onTabSelected(currentPage);
        } else if (SyncThemeManager.getInstance().refreshCurrentTheme()) {
            SyncThemeManager.getInstance().reloadCurrentTheme();
            pagerAdapter.onTabSelected(currentPage);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabLayout = (TabLayout) view.findViewById(R.id.page_tag);
        viewPager = (ViewPager) view.findViewById(R.id.theme_pager);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.theme_locker_text).setTag(0));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.theme_launcher_text).setTag(1));
        // The adapter must be on the pager before setupWithViewPager runs, because the tabs take
        // their titles from the adapter's getPageTitle.
        setupPager();
        tabLayout.setupWithViewPager(viewPager);
        if (initialArgs != null) {
            // A missing key gives 0, the locker page, and 1 opens the launcher page; ViewPager
            // clamps values outside 0 to 1 to that range.
            int themeType = initialArgs.getInt("theme_type", 0);
            viewPager.setCurrentItem(themeType);
        }
    }

    /**
     * Calling this after the view exists does not move the pager.
     */
    public void setInitialArgs(Bundle bundle) {
        initialArgs = bundle;
    }

    private void registerPackageReceiver() {
        packageReceiver = new PackageChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package added and removed broadcasts carry a package: URI, so without this data scheme
        // the filter would match none of them.
        filter.addDataScheme("package");
        activity.registerReceiver(packageReceiver, filter);
    }

    private void setupPager() {
        pagerAdapter = new ThemePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                // Only a switch to page 1 refreshes a frame here; returning to page 0 leaves the
                // locker frame as it was. The reported label is Locker or Launcher to match the
                // page.
                currentPage = position;
                String type = "Locker";
                if (currentPage == 1) {
                    pagerAdapter.onTabSelected(currentPage);
                    type = "Launcher";
                }
                ResultReporter.report(370, type, true);
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Reacts only to the request code used when this fragment opens ViewThemeActivity, and
        // only when that activity returns RESULT_OK.
        if (requestCode == ThemeFrame.requestCode && resultCode == Activity.RESULT_OK) {
            MessageDialog.create(activity, "").show();
            // Guarded because the adapter exists only after onViewCreated has run.
            if (pagerAdapter != null) {
                pagerAdapter.onTabSelected(currentPage);
            }
            DataSyncClient.getInstance().recordGAEvent(325, "Theme_Detail_ApplyResult", "Result", "Success");
        }
    }

    @Override
    public void onStop() {
        // Only the locker frame is paused here; the launcher frame is left untouched.
        if (pagerAdapter != null) {
            pagerAdapter.pauseLockerFrame();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Unregisters from the same activity object that registerPackageReceiver used.
        if (packageReceiver != null) {
            activity.unregisterReceiver(packageReceiver);
        }
        super.onDestroy();
    }

    public int getCurrentPage() {
        // Reads the pager itself instead of the currentPage field, and returns 0 before the view
        // is created.
        return viewPager == null ? 0 : viewPager.getCurrentItem();
    }

    /**
     * On an install or removal it refreshes only the launcher frame. Broadcasts that arrive before
     * the adapter is built are ignored.
     */
    class PackageChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED) || intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                Logger.e("packageInfo changed");
                if (pagerAdapter != null) {
                    pagerAdapter.refreshInstalledApps();
                    Logger.e("packageInfo refreshed");
                }
            }
        }
    }

    /**
     * Serves exactly two pages whose views are the cached frames. Each frame is inflated once, on
     * first request, and reused for as long as this adapter lives.
     */
    class ThemePagerAdapter extends PagerAdapter{
        private ThemeFrame lockerFrame;
        private LauncherThemeFrame launcherFrame;
        private int[] pageTitles = {R.string.theme_locker_text, R.string.theme_launcher_text};

        @Override
        public boolean isViewFromObject(View view, Object objects) {
            // Each page is its own frame view, so instantiateItem returns the view itself as the
            // key.
            return view == objects;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LinearLayout layout;
            if (position == 0) {
                // A frame is added to the container only when it is first built. Because
                // destroyItem removes nothing, the frame stays attached, and later calls just
                // return it. Only the locker frame is refreshed at creation, and only when it is
                // the current page.
                if (lockerFrame == null) {
                    createLockerFrame();
                    container.addView(lockerFrame, 0);
                    if (currentPage == position) {
                        lockerFrame.refresh();
                    }
                }
                layout = lockerFrame;
            } else {
                if (launcherFrame == null) {
                    createLauncherFrame();
                    container.addView(launcherFrame, 0);
                }
                layout = launcherFrame;
            }
            return layout;
        }

        @Override
        public CharSequence getPageTitle(int index) {
            return getContext().getString(pageTitles[index]);
        }

        /**
         * Left empty so the frames stay attached and cached; instantiateItem depends on that to
         * skip re-adding them.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object objects) {

        }

        @Override
        public int getItemPosition(Object object) {
            // Fixed positions keep both pages in place when the data set changes; any object other
            // than the locker frame maps to 1.
            return object == lockerFrame ? 0 : 1;
        }

        private void activateLockerFrame() {
            if (lockerFrame != null) {
                lockerFrame.refresh();
            }
        }

        private void activateLauncherFrame() {
            if (launcherFrame != null) {
                launcherFrame.activate();
            }
        }

        public void onTabSelected(int position) {
            // Position 0 refreshes the locker frame, 1 activates the launcher frame, and any other
            // value does nothing. Nothing happens either if the frame is not built yet.
            switch (position) {
                case 0:
                    activateLockerFrame();
                    break;
                case 1:
                    activateLauncherFrame();
                    break;
                default:
                    break;
            }
        }

        public void refreshInstalledApps() {
            if (launcherFrame != null) {
                launcherFrame.refresh();
            }
        }

        public void pauseLockerFrame() {
            if (lockerFrame != null) {
                // Nothing happens if the locker page has never been instantiated.
                lockerFrame.unregisterNetworkReceiver();
            }
        }

        private void createLockerFrame() {
            // Inflated without a parent; instantiateItem attaches it to the pager container.
            lockerFrame = (ThemeFrame) LayoutInflater.from(activity).inflate(R.layout.layout_theme_activity, null);
            themeClickListener = new ThemeFrame.ThemeClickListener() {
                @Override
                public void onThemeClick(ThemeInfo info) {
                    String name = info.getName();
                    // Type 2 themes are passed as a resolved package name to
                    // DataSyncClient.browseOrOpenApp. Every other type opens ViewThemeActivity
                    // with the theme name, and its outcome arrives in this fragment's
                    // onActivityResult.
                    if (info.getType() == 2) {
                        DataSyncClient.getInstance().browseOrOpenApp(info.getResolvedPackageName());
                    } else {
                        Intent intent = new Intent(getContext(), ViewThemeActivity.class);
                        intent.putExtra("name", name);
                        intent.putExtra("from", "Theme List");
                        // Started from the fragment, not the activity, so the result is delivered
                        // to this fragment's onActivityResult.
                        startActivityForResult(intent, ThemeFrame.requestCode);
                        activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.nothing);
                    }

                    // The list holds a key followed by its value, "Result" then the theme name,
                    // and both loggers receive the same list.
                    List<String> paramMap = new ArrayList<>();
                    paramMap.add("Result");
                    paramMap.add(name);
                    EventLogger.logEvent("Theme_List_Thumbnail_Clicked", paramMap);
                    GoogleAnalyticsUtils.trackEvent(320, paramMap);
                }
            };
            lockerFrame.setThemeClickListener(themeClickListener);
        }

        private void createLauncherFrame() {
            launcherFrame = (LauncherThemeFrame) LayoutInflater.from(activity).inflate(R.layout.layout_launcher_theme_frame, null);
        }
    }
}
