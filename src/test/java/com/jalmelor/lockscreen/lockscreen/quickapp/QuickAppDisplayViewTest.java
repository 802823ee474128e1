package com.jalmelor.lockscreen.lockscreen.quickapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jalmelor.lockscreen.LockScreenAppManager;
import com.tormerio.commons.event.EventManager;
import com.tormerio.commons.event.Listener;
import com.tormerio.commons.log.Event;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuickAppDisplayViewTest {

    private static final String PKG = "com.example.notes";

    private void installApp(Application app) {
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PKG;
        info.applicationInfo.name = "Notes";
        info.applicationInfo.nonLocalizedLabel = "Notes";
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(PKG, PKG + ".MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    private void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** The launch requests the quick-app row sends while this listener is added. */
    private final List<Intent> launched = new ArrayList<>();
    private final Listener launchListener = new Listener() {
        @Override
        public void onEvent(String eventName, Event event) {
            launched.add((Intent) event.get("QUICK_APP_PACKAGE_NAME"));
        }
    };

    /** Installs the app and empties the quick-app list, once the start-up scan has ended. */
    private void startWithNoQuickApps(Application app) throws Exception {
        // The start-up scan (initAsync, from the Application) runs on its own thread and clears and
        // refills the lists the picker reloads and the quick-app list this test empties: let it end.
        Thread scan = ReflectionHelpers.getField(LockScreenAppManager.getInstance(), "initThread");
        scan.join(10000);
        assertFalse("start-up scan still running", scan.isAlive());
        installApp(app);
        for (String pkg : new ArrayList<>(LockScreenAppManager.getInstance().getQuickLaunchPkgs())) {
            LockScreenAppManager.getInstance().removeQuickLaunchPkg(pkg);
        }
    }

    @Test
    public void chosenQuickAppIsLaunchedWhenTapped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        startWithNoQuickApps(app);

        // Choose the app in the picker.
        QuickAppSelectView picker = new QuickAppSelectView(app);
        layout(picker);
        View appItem = null;
        for (int i = 0; i < picker.getChildCount(); i++) {
            TextView name = (TextView) picker.getChildAt(i).findViewById(R.id.item_app_name);
            if (name != null && "Notes".contentEquals(name.getText())) {
                appItem = picker.getChildAt(i);
            }
        }
        appItem.performClick();
        assertEquals(1, LockScreenAppManager.getInstance().getQuickLaunchPkgs().size());

        // Tap it in the quick-app row: the launch request carries the app's launch intent.
        EventManager.addListener("EVENT_START_QUICK_APP", launchListener);
        QuickAppDisplayView row = new QuickAppDisplayView(app);
        layout(row);
        row.getChildAt(0).findViewById(R.id.shortcut_app).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EventManager.removeListener(launchListener);

        assertEquals(1, launched.size());
        assertEquals(new ComponentName(PKG, PKG + ".MainActivity"), launched.get(0).getComponent());
        assertTrue(launched.get(0).hasCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Test
    public void tappingAQuickAppRightAfterTheRowRefreshesDoesNotCrash() throws Exception {
        startWithNoQuickApps(RuntimeEnvironment.getApplication());
        LockScreenAppManager.getInstance().addQuickLaunchPkg(PKG);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        QuickAppDisplayView row = new QuickAppDisplayView(activity);
        activity.setContentView(row);
        shadowOf(Looper.getMainLooper()).idle();

        // the refresh the quick-app editor sends, then a tap before the next layout
        EventManager.sendEvent("EVENT_REFRESH_DISPLAY_VIEW");
        row.getChildAt(0).findViewById(R.id.shortcut_app).performClick();

        EventManager.addListener("EVENT_START_QUICK_APP", launchListener);
        shadowOf(Looper.getMainLooper()).idle();
        row.getChildAt(0).findViewById(R.id.shortcut_app).performClick();
        EventManager.removeListener(launchListener);
        assertEquals(1, launched.size());
    }
}
