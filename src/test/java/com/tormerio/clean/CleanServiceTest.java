package com.tormerio.clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CleanServiceTest {

    /** Collects what one scan or clean reports. */
    private static class Result extends CleanCallback.ScanCallback {
        final boolean[] done = {false};
        List<HSBoost> items = new ArrayList<>();

        @Override
        public void onCompleted(List<HSBoost> results, long dataSize) {
            items = results;
            done[0] = true;
        }
    }

    private static CleanService.CleanManagerBase bindService() {
        return (CleanService.CleanManagerBase) Robolectric.setupService(CleanService.class).onBind(new Intent());
    }

    private static File touch(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    @Test
    public void residualFolderOfUninstalledAppIsFoundAndDeletedInstalledOneKept() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        // Both folders are rows of the shipped residual.db.
        File gone = touch(new File(root, "WhatsApp/Media/data.bin"), 3).getParentFile().getParentFile();
        File kept = touch(new File(root, "Telegram/data.bin"), 3).getParentFile();
        CleanTestSupport.install("org.telegram.messenger", 0);

        CleanService.CleanManagerBase service = bindService();
        Result scan = new Result();
        service.deepScanResidual(scan);
        CleanTestSupport.waitFor(scan.done);
        assertEquals(1, scan.items.size());
        assertEquals("com.whatsapp", scan.items.get(0).getApp().getPackageName());
        assertEquals("WhatsApp", scan.items.get(0).getApp().getAppName());
        assertEquals(gone.getAbsolutePath(), scan.items.get(0).getApp().getPath());

        Result clean = new Result();
        service.deepCleanResidual(scan.items, clean);
        CleanTestSupport.waitFor(clean.done);
        assertFalse(gone.exists());
        assertTrue(kept.exists());
    }

    @Test
    public void fileScanFindsFilesByExtensionAndCleanDeletesThem() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "scan");
        File a = touch(new File(dir, "a.tmp"), 3);
        File b = touch(new File(dir, "b.log"), 5);
        File c = touch(new File(dir, "sub/c.TMP"), 7);

        CleanService.CleanManagerBase service = bindService();
        Result scan = new Result();
        service.deepScanFile(dir.getPath(), 2, Arrays.asList("tmp"), scan);
        CleanTestSupport.waitFor(scan.done);
        // a.tmp and sub/c.TMP (3 and 7 bytes); b.log is not of the extension.
        assertEquals(2, scan.items.size());
        List<Long> sizes = new ArrayList<>();
        for (HSBoost item : scan.items) {
            sizes.add(item.getFileInfo().getSize());
        }
        Collections.sort(sizes);
        assertEquals(Arrays.asList(3L, 7L), sizes);

        Result clean = new Result();
        service.deepCleanFile(Arrays.asList(a.getAbsolutePath(), c.getAbsolutePath()), clean);
        CleanTestSupport.waitFor(clean.done);
        assertFalse(a.exists());
        assertFalse(c.exists());
        assertTrue(b.exists());
        assertEquals(10L, clean.items.stream().mapToLong(item -> item.getFileInfo().getSize()).sum());
    }
}
