/*
 * Measures the cache size of the installed apps that AppUtils.getBoostAppsExcluding picks from the
 * given package lists, one app at a time. For each app, fillCacheSize calls the hidden
 * getPackageSizeInfo through reflection and waits on a latch until the stats observer fires. The
 * boost is then added to the results and progress is posted. The method is looked up once in the
 * constructor and reused for every app.
 */
package com.tormerio.clean.task;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.os.Build;

import com.tormerio.clean.HSBoost;
import com.tormerio.clean.task.base.BaseTask;
import com.tormerio.clean.task.base.TaskProgress;
import com.tormerio.clean.utils.AppUtils;
import com.tormerio.commons.log.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class InstalledAppCacheTask extends BaseTask {
	List<String> packageNames;
	List<String> excludedPackages;
	private Method getPackageSizeInfoMethod;
	
	public InstalledAppCacheTask(List<String> packageNames, List<String> excludedPackages, TaskListener listener) {
		super(listener);
		this.packageNames = packageNames;
		this.excludedPackages = excludedPackages;
		
		try {
			getPackageSizeInfoMethod = packageManager.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
        	getPackageSizeInfoMethod.setAccessible(true);
        } catch (Exception e) {
        	Logger.debug(e.getMessage());
        }
	}

	@Override
	protected List<HSBoost> runInBackground(Void... params) {
		List<HSBoost> results = new ArrayList<HSBoost>();
		try {

			List<HSBoost> bs = AppUtils.getBoostAppsExcluding(packageNames, excludedPackages);
			Logger.debug("ScanTask: getInstalledAppForJunk," + bs.size());
			int counter = 0;
			for (HSBoost b : bs) {
				if (shouldStop())
					return results;
				// The boost is added even when the size query failed; its sizes then stay as they
				// were.
				results.add(fillCacheSize(b));
				postProgress(new TaskProgress(++counter, bs.size(), b));
			}

		} catch (Exception e) {
			// Do nothing
		}

		return results;
	}
	
	private HSBoost fillCacheSize(final HSBoost fillBoost) {
		try {
			final CountDownLatch latch = new CountDownLatch(1);
			getPackageSizeInfoMethod.invoke(packageManager, new Object[]{fillBoost.getApp().getPackageName(), 
					new IPackageStatsObserver.Stub(){

				        @Override
				        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
				            if (succeeded) {
				                // Here the app's size holds the internal cache size in bytes, not
				                // memory use as in the memory tasks.
				                fillBoost.getApp().setSize(pStats.cacheSize);
				                // externalCacheSize is read only on API levels above Honeycomb
				                // (11).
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
