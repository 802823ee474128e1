package com.jalmelor.lockscreen.setting.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.jalmelor.lockscreen.theme.SyncThemeManager;
import com.jalmelor.lockscreen.theme.ThemeListAdapter;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

/**
 * Page 1 of the theme tab: the launcher themes from the config, each with Install or Apply.
 */
public class LauncherThemeFrame extends LinearLayout {

    private ThemeListAdapter adapter;

    public LauncherThemeFrame(Context context) {
        super(context);
    }

    public LauncherThemeFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        RecyclerView themeList = (RecyclerView) findViewById(R.id.launcher_theme_list);
        adapter = new ThemeListAdapter(getContext());
        themeList.setLayoutManager(new LinearLayoutManager(getContext()));
        themeList.setAdapter(adapter);
    }

    /**
     * Loads the launcher themes when the page is shown.
     */
    public void activate() {
        adapter.setThemes(SyncThemeManager.getInstance().getLauncherThemeInfos());
        adapter.notifyDataSetChanged();
    }

    /**
     * Rebinds the rows, so Install/Apply follow packages added or removed.
     */
    public void refresh() {
        adapter.notifyDataSetChanged();
    }
}
