/*
 * Guide card announcing a new theme, built on ThemeGuide with its own guide type, id, config and
 * report code 514. Each callback first runs the ThemeGuide version through super, then repeats the
 * disappear-time record and reports its own event.
 */
package com.jalmelor.lockscreen.lockscreen.guide;

import android.content.Intent;

import com.jalmelor.lockscreen.lockscreen.LockScreenManager;
import com.jalmelor.lockscreen.setting.SettingMainActivity;
import com.jalmelor.lockscreen.util.LockScreenPrefs;
import com.jalmelor.lockscreen.util.ResultReporter;
import com.tormerio.app.framework.AppContext;
import com.tormerio.commons.config.ConfigManager;

import java.util.Date;
import java.util.Map;

public class NewThemeGuide extends ThemeGuide {
    protected Date time;

    @Override
    public void onOpen() {
        // super.onOpen already opens the theme settings page and reports under 512, so an open is
        // reported under both 512 and 514.
        super.onOpen();
        Intent intent = new Intent(AppContext.getContext(), SettingMainActivity.class);
        intent.putExtra("page_index", 1);
        intent.putExtra("theme_type", 0);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.getContext().startActivity(intent);

        LockScreenManager.getInstance().applyFlag(false);

        LockScreenPrefs.setGuideDisappearTime(type);

        ResultReporter.report(514, "Open", true);
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        LockScreenPrefs.setGuideDisappearTime(type);

        ResultReporter.report(514, "Delete", true);
    }

    @Override
    public void onAutoDismiss() {
        super.onAutoDismiss();
        LockScreenPrefs.setGuideDisappearTime(type);

        ResultReporter.report(514, "AutoDismiss", true);
    }


    public NewThemeGuide() {
        // The ThemeGuide constructor runs first and may apply a weekly config entry. The NewTheme
        // map then overwrites only the keys it contains, so other fields keep their weekly values.
        type = GuideType.TYPE_NEW_THEME_GUIDE;
        id = baseIdJ;
        Map<String, String> info = ConfigManager.getMap("Application", "ThemeGuide", "NewTheme");
        applyConfig(info);
        time = ConfigManager.getDate("Application", "ThemeGuide", "NewTheme", "Time");
    }
}
