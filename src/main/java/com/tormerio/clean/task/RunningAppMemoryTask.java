/*
 * Measures the memory use of the running apps that AppUtils.getBoostAppsFiltered picks from the
 * given package lists. Each app's total PSS in bytes is stored as its size, and progress is posted
 * after each one. All apps measured before a stop request or an exception are returned.
 */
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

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
			
			// Any exception ends the loop and keeps only the earlier results.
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

	/**
	 * getProcessMemoryInfo returns one entry per pid in the same order, so memoryInfo[i] belongs
	 * to pids[i].
	 */
	private long getMemoryUsage(HSBoost boost) {
		ActivityManager am = (ActivityManager) AppContext.getContext().getSystemService(Context.ACTIVITY_SERVICE);
		int[] pids = boost.getApp().getPids();
		Debug.MemoryInfo[] memoryInfo = am.getProcessMemoryInfo(pids);
		// Every distinct pid is counted once (a pid repeats for each of its running services),
		// and the kB-to-bytes multiply happens in long.
		long memorySize = 0;
		Set<Integer> counted = new HashSet<>();
		for (int i = 0; i < memoryInfo.length; i++) {
			// Example: pids 101, 101 and 205 with PSS of 1000, 1000 and 500 kB count 101 once,
			// giving 1500 kB, or 1,536,000 bytes.
			if (counted.add(pids[i])) {
				memorySize += memoryInfo[i].getTotalPss() * 1024L;
			}
		}
		return memorySize;
	}
}
