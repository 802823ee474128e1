/*
 * Measures the cache size of a single app and returns its boost with the internal cache size
 * stored as its size. On API levels above Honeycomb, the external cache size is stored too. The
 * hidden getPackageSizeInfo is found by reflection in the constructor and called in fillCacheSize,
 * which waits on a latch until the stats observer answers.
 */
package com.tormerio.clean.task;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.os.Build;

import com.tormerio.clean.HSBoost;
import com.tormerio.clean.task.base.BaseTask;
import com.tormerio.commons.log.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class SingleAppCacheTask extends BaseTask {

	private HSBoost boost;
	
	/**
	 * Stays null if the reflective lookup fails; the invoke in fillCacheSize then throws, the
	 * error is logged, and the boost comes back unchanged.
	 */
	protected Method getPackageSizeInfoMethod;
	
	public SingleAppCacheTask(TaskListener listener, HSBoost singleBoost) {
		super(listener);
		boost = singleBoost;
		
		try {
			getPackageSizeInfoMethod = packageManager.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
        	getPackageSizeInfoMethod.setAccessible(true);
        } catch (Exception e) {
        	Logger.debug(e.getMessage());
        }
	}
	
	@Override
	protected List<HSBoost> runInBackground(Void... params) {
		List<HSBoost> cacheSizeBoosts = new ArrayList<HSBoost>();
		if (shouldStop())
			return cacheSizeBoosts;
		
		try {
			// fillCacheSize catches its own exceptions, so unless the task was stopped, the boost
			// is always in the result.
			cacheSizeBoosts.add(fillCacheSize(boost));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return cacheSizeBoosts;
	}
	
	
	private HSBoost fillCacheSize(final HSBoost fillBoost) {
		try {
			final CountDownLatch latch = new CountDownLatch(1);
			getPackageSizeInfoMethod.invoke(packageManager, new Object[]{fillBoost.getApp().getPackageName(), 
					new IPackageStatsObserver.Stub(){

				        @Override
				        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
				            if (succeeded) {
				                fillBoost.getApp().setSize(pStats.cacheSize);
				                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
				                	fillBoost.getApp().setExternalCacheSize(pStats.externalCacheSize);
				            }
				            synchronized (latch) {
				                latch.countDown();
				            }
				        }
			        }
			});
			latch.await();
		} catch (Exception e) {
			if (e instanceof InterruptedException)
				Thread.currentThread().interrupt();
			Logger.debug(e.getMessage());
		}
		return fillBoost;
	}
}
