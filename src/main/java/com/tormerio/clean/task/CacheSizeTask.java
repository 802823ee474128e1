/*
 * Fetches size statistics and package info for one app and returns that app's boost with both
 * attached. The constructor looks up the package manager's getPackageSizeInfo by reflection.
 * runInBackground calls it, and the worker thread waits on a latch until the stats observer
 * reports back; package info is then read directly. The stats pass from the observer to the caller
 * through the packageStats field.
 */
package com.tormerio.clean.task;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;

import com.tormerio.clean.HSBoost;
import com.tormerio.clean.HSBoostApp;
import com.tormerio.clean.task.base.BaseTask;
import com.tormerio.commons.log.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class CacheSizeTask extends BaseTask {

	private HSBoost boost;
	/**
	 * Written by the observer callback and read after the latch opens; the countDown/await pair
	 * makes the write visible to the waiting thread. It is assigned only when the query succeeds,
	 * so a failed query returns whatever the field already held, which is null on the first call.
	 */
	private PackageStats packageStats;
	
	protected Method getPackageSizeInfoMethod;
	
	public CacheSizeTask(TaskListener listener, HSBoost singleBoost) {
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
		
		HSBoostApp app = boost.getApp();
		try {
			// Both helpers catch their own exceptions, so a failed lookup does not stop the boost
			// from being added; the missing stats or info are attached as null.
			app.setPackageStats(getPackageStats(boost));
			app.setPackageInfo(getPackageInfo(boost));
			cacheSizeBoosts.add(boost);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return cacheSizeBoosts;
	}
	
	private PackageInfo getPackageInfo(HSBoost fillBoost) {
		PackageInfo packageInfo = null;
		try {
			// Flags 0 asks for the basic package record only; an unknown package name throws, and
			// null is returned.
			packageInfo = packageManager.getPackageInfo(fillBoost.getApp().getPackageName(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return packageInfo;
	}


    private PackageStats getPackageStats(HSBoost fillBoost) {
		try {
			final CountDownLatch latch = new CountDownLatch(1);
			getPackageSizeInfoMethod.invoke(packageManager, new Object[]{fillBoost.getApp().getPackageName(), new IPackageStatsObserver.Stub(){

	            @Override
	            public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
	                
	            	if (succeeded)
	            		packageStats = pStats;
	            	
	                synchronized (latch) {
	                    latch.countDown();
	                }
	            }
	        }});
			latch.await();
		} catch (Exception e) {
			// The interrupt flag is restored so code further up can still see that the thread was
			// interrupted.
			if (e instanceof InterruptedException)
				Thread.currentThread().interrupt();
			e.printStackTrace();
		}
		
		return packageStats;
	}
}
