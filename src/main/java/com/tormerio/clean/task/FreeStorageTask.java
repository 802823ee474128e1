/*
 * Asks the package manager, through the hidden freeStorageAndNotify method found by reflection, to
 * free as many bytes as the data partition holds. The worker thread then waits until the observer
 * reports completion. It returns an empty list in every case, so callers learn of the result only
 * when the task finishes.
 */
package com.tormerio.clean.task;

import android.content.pm.IPackageDataObserver;
import android.os.Environment;
import android.os.StatFs;

import com.tormerio.clean.HSBoost;
import com.tormerio.clean.task.base.BaseTask;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class FreeStorageTask extends BaseTask {
    private List<HSBoost> boosts = null;
    
    protected Method freeStorageMethod;
    
    public FreeStorageTask(List<HSBoost> inputList, TaskListener listener) {
        super(listener);
        if (inputList != null) {
            boosts = inputList;
        }
        
        try {
        	// If the reflective lookup fails, the method stays null. runInBackground then skips the
        	// request and returns the empty list.
        	freeStorageMethod = packageManager.getClass().getMethod("freeStorageAndNotify", long.class, IPackageDataObserver.class);
        	freeStorageMethod.setAccessible(true);
        } catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
    }
    @Override
    protected List<HSBoost> runInBackground(Void... params) {
        List<HSBoost> results = new ArrayList<HSBoost>();
        if (freeStorageMethod == null) {
            return results;
        }

        final CountDownLatch latch = new CountDownLatch(1);

        // Stats for the data partition; its total size becomes the requested amount.
        StatFs stats = new StatFs(Environment.getDataDirectory().getAbsolutePath());
        try {
			// The block count is cast to long before the multiply: 1,000,000 blocks of 4096 bytes
			// give 4,096,000,000, which is beyond the int range.
			freeStorageMethod.invoke(packageManager, new Object[]{
					
					(long)stats.getBlockCount() * stats.getBlockSize(),
					
					new IPackageDataObserver.Stub(){

						@Override
						public void onRemoveCompleted(String arg0, boolean arg1) {
							  latch.countDown();
						}
					}
			});
			// Waits for onRemoveCompleted; its result arguments are ignored.
			latch.await();
		} catch (InvocationTargetException | InterruptedException | IllegalAccessException e) {
			if (e instanceof InterruptedException)
				Thread.currentThread().interrupt();
			e.printStackTrace();
		}

        
        return results;
    }
}
