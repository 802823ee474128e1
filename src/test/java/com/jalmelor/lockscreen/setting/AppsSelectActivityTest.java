package com.jalmelor.lockscreen.setting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalmelor.lockscreen.LockScreenAppManager;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AppsSelectActivityTest {

    private static final String CHAT = "com.example.chat";

    private static void installLauncherApp(String pkg) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        pm.installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = pkg;
        launcher.activityInfo.name = pkg + ".Main";
        launcher.activityInfo.applicationInfo = info.applicationInfo;
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(pkg), launcher);
    }

    @Test
    public void anAppSwitchedOffNoLongerShowsNotificationsOnTheLockScreen() {
        installLauncherApp(CHAT);
        LockScreenAppManager.getInstance().addNotifyPkg(CHAT);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        AppsSelectActivity activity = Robolectric.buildActivity(AppsSelectActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.select_apps_recycler);
        View row = list.getChildAt(0);
        assertTrue(((android.widget.Checkable) row.findViewById(R.id.app_enable_button)).isChecked());

        row.performClick();

        assertFalse(LockScreenAppManager.getInstance().isNotifyPkg(CHAT));
    }
}
