package com.tormerio.clean.task;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import com.tormerio.app.framework.AppContext;
import com.tormerio.clean.HSBoost;
import com.tormerio.clean.task.base.BaseTask;
import com.tormerio.clean.task.base.TaskProgress;
import com.tormerio.clean.utils.AppUtils;
import com.tormerio.commons.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Measures memory for running apps filtered by the two lists. It reports progress as count out of
 * list size.
 */
public class RunningAppMemoryTask extends BaseTask {
	List<String> packageNames;
	List<String> excludedPackages;

	public RunningAppMemoryTask(List<String> packageNames, List<String> excludedPackages, TaskListener listener) {
		super(listener);
		this.packageNames = packageNames;
		this.excludedPackages = excludedPackages;
	}

	@Override
	protected List<HSBoost> runInBackground(Void... params) {

		List<HSBoost> results = new ArrayList<HSBoost>();

		try {
			
			// Any exception, including one app with no pids, ends the loop and keeps only the
			// earlier results.
			List<HSBoost> bs = AppUtils.getBoostAppsFiltered(packageNames, excludedPackages);
			
			Logger.debug("ScanTask: getRunningAppForMemory," + bs.size());
			int counter = 0;
			for (HSBoost b : bs) {
				if (shouldStop())
					return results;

				long size = getMemoryUsage(b);
				b.getApp().setSize(size);
				
				results.add(b);
				postProgress(new TaskProgress(++counter, bs.size(), b));

			}

		} catch (Exception e) {
			// Do nothing
		}

		return results;
	}

	private long getMemoryUsage(HSBoost boost) {
		ActivityManager am = (ActivityManager) AppContext.getContext().getSystemService(Context.ACTIVITY_SERVICE);
		Debug.MemoryInfo[] memoryInfo = am.getProcessMemoryInfo(boost.getApp().getPids());
		// Only the first pid is counted. The kB-to-bytes multiply happens in int, so it overflows
		// from 2,097,152 kB up.
		long memorySize = memoryInfo[0].getTotalPss() * 1024;
		return memorySize;
	}
}
