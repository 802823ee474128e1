/*
 * Guide card that invites the user to the theme settings, filled from config maps with the keys
 * Image, Icon, Title and Content. The constructor picks one entry of the WeekRemind list by week
 * of the month. Opening launches the settings activity on its theme page. Opening, dismissing and
 * auto-dismissing each record the disappear time for this guide's type and report the event under
 * code 512.
 */
package com.jalmelor.lockscreen.lockscreen.guide;

import android.content.Intent;

import com.jalmelor.lockscreen.lockscreen.LockScreenManager;
import com.jalmelor.lockscreen.setting.SettingMainActivity;
import com.jalmelor.lockscreen.util.LockScreenPrefs;
import com.jalmelor.lockscreen.util.ResultReporter;
import com.tormerio.app.framework.AppContext;
import com.tormerio.commons.config.ConfigManager;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class ThemeGuide extends GuideInfo {
    protected String imageUrl;

    protected String iconUrl;

    protected String title;
    protected String content;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getContent() {
        return content;
    }

    /**
     * A null map changes nothing, and only keys that are present overwrite a field, so values from
     * an earlier call survive when keys are missing.
     */
    protected void applyConfig(Map<String, String> info) {
        if (info != null) {
            if (info.containsKey("Image")) {
                imageUrl = info.get("Image");
            }
            if (info.containsKey("Icon")) {
                iconUrl = info.get("Icon");
            }
            if (info.containsKey("Title")) {
                title = info.get("Title");
            }
            if (info.containsKey("Content")) {
                content = info.get("Content");
            }
        }
    }

    @Override
    public void onOpen() {
        super.onOpen();
        Intent intent = new Intent(AppContext.getContext(), SettingMainActivity.class);
        intent.putExtra("page_index", 1);
        intent.putExtra("theme_type", 0);
        // Android requires the new-task flag to start an activity from a context that is not an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.getContext().startActivity(intent);

        LockScreenManager.getInstance().applyFlag(false);

        // Keyed by the guide type, so a subclass that sets another type records its own time.
        LockScreenPrefs.setGuideDisappearTime(type);

        ResultReporter.report(512, "Open", true);
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        LockScreenPrefs.setGuideDisappearTime(type);

        ResultReporter.report(512, "Delete", true);
    }

    @Override
    public void onAutoDismiss() {
        super.onAutoDismiss();
        LockScreenPrefs.setGuideDisappearTime(type);

        ResultReporter.report(512, "AutoDismiss", true);
    }

    public String getTitle() {
        return title;
    }

    @SuppressWarnings("unchecked")
    public ThemeGuide() {
        type = GuideType.TYPE_REMIND_THEME_GUIDE;
        id = baseIdK;
        List<Map<String, String>> configList = ConfigManager.getList("Application", "ThemeGuide", "WeekRemind");

        if (configList != null) {
            if (configList.size() > 0) {
                // one entry per week of the month, the last one also covers the remaining days
                Calendar calendar = Calendar.getInstance();
                int date = calendar.get(Calendar.DATE);
                // Day of month divided by 7, capped at 3: days 1–6 give 0, 7–13 give 1, 14–20 give
                // 2, and 21–31 give 3. Config lists with fewer than four entries use their
                // last entry for the later weeks.
                int index = Math.min(date / 7 < 4 ? date / 7 : 3, configList.size() - 1);
                applyConfig(configList.get(index));
            }
        }
    }
}
