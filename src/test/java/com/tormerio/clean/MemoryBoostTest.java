package com.tormerio.clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.os.Debug;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MemoryBoostTest.ShadowMemoryActivityManager.class)
public class MemoryBoostTest {

    /** Gives each process 2 MB of PSS, which the framework would read from the kernel. */
    @Implements(ActivityManager.class)
    public static class ShadowMemoryActivityManager extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                infos[i].dalvikPss = 2048;
            }
            return infos;
        }
    }

    private static ActivityManager.RunningServiceInfo service(String packageName, int pid) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(packageName, packageName + ".SyncService");
        info.process = packageName;
        info.pid = pid;
        return info;
    }

    @Test
    public void scanListsTheStoppableRunningAppsAndBoostStopsThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CleanTestSupport.install("com.example.music", 0);
        CleanTestSupport.install("com.example.systemui", ApplicationInfo.FLAG_SYSTEM);
        ActivityManager am = (ActivityManager) app.getSystemService(ActivityManager.class);
        shadowOf(am).setServices(Arrays.asList(service("com.example.music", 4242),
                service("com.example.systemui", 4343)));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CleanService.class),
                com.tormerio.clean.scan.CleanManager.getInstance());

        final List<String> found = new ArrayList<>();
        final boolean[] scanned = {false};
        CleanManager client = CleanManager.getInstance();
        client.scanner.addListener(new CleanManager.BoostCallback() {
            @Override
            public void onProgress(int total, int current, HSBoost boost) {
                found.add(boost.getApp().getPackageName());
            }

            @Override
            public void onFinished(List<HSBoost> result, long sizeToBoost) {
                scanned[0] = true;
            }
        }, null);
        client.scanner.startScan(null, null);
        CleanTestSupport.waitFor(scanned);
        assertEquals(Arrays.asList("com.example.music"), found);

        final boolean[] boosted = {false};
        client.booster.addListener(new CleanManager.BoostCallback() {
            @Override
            public void onProgress(int total, int current, HSBoost boost) {
            }

            @Override
            public void onFinished(List<HSBoost> result, long sizeToBoost) {
                boosted[0] = true;
            }
        }, null);
        client.booster.startBoost();
        CleanTestSupport.waitFor(boosted);
        assertEquals("com.example.music", shadowOf(am).getBackgroundPackage());
        assertTrue(ShadowProcess.wasKilled(4242));
    }

    @Test
    public void boostGoesOnToTheNextAppAfterAnAppWithoutPids() throws Exception {
        // Two apps to boost: notes, named by its package only (no pids), then music on pid 4242.
        CleanTestSupport.install("com.example.notes", 0);
        CleanTestSupport.install("com.example.music", 0);
        HSBoostApp music = new HSBoostApp("com.example.music");
        music.setPids(new int[]{4242});
        final List<String> boosted = new ArrayList<>();
        final boolean[] done = {false};
        com.tormerio.clean.scan.CleanManager.getInstance().deepCleanMemory(
                Arrays.asList(new HSBoost(new HSBoostApp("com.example.notes")), new HSBoost(music)),
                new CleanCallback.ScanCallback() {
                    @Override
                    public void onCompleted(List<HSBoost> results, long dataSize) {
                        for (HSBoost boost : results) {
                            boosted.add(boost.getApp().getPackageName());
                        }
                        done[0] = true;
                    }
                });
        CleanTestSupport.waitFor(done);
        assertEquals(Arrays.asList("com.example.notes", "com.example.music"), boosted);
        assertTrue(ShadowProcess.wasKilled(4242));
    }
}
