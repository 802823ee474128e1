/*
 * Measures one app's memory use and returns its boost with the size set to the first process's PSS
 * in bytes.
 */
package com.tormerio.clean.task;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import com.tormerio.app.framework.AppContext;
import com.tormerio.clean.HSBoost;
import com.tormerio.clean.task.base.BaseTask;

import java.util.ArrayList;
import java.util.List;

public class ProcessMemoryTask extends BaseTask {

	private HSBoost boost;
	public ProcessMemoryTask(TaskListener listener, HSBoost singleBoost) {
		super(listener);
		boost = singleBoost;
	}

	@Override
	protected List<HSBoost> runInBackground(Void... params) {

		List<HSBoost> results = new ArrayList<HSBoost>();

		try {
			if (shouldStop())
				return results;

			// An empty pid array makes memoryInfo[0] throw; the catch below swallows it, and the
			// boost is not added.
			long size = getMemoryUsage(boost);
			boost.getApp().setSize(size);
			
			results.add(boost);

		} catch (Exception e) {
			// Do nothing
		}

		return results;
	}

	@Override
	protected void finishTask() {
		super.finishTask();
	}
	/**
	 * getProcessMemoryInfo returns one entry per pid in order, and only the first entry is used.
	 */
	private long getMemoryUsage(HSBoost boost) {
		ActivityManager am = (ActivityManager) AppContext.getContext().getSystemService(Context.ACTIVITY_SERVICE);
		Debug.MemoryInfo[] memoryInfo = am.getProcessMemoryInfo(boost.getApp().getPids());
		// PSS is in kB. The multiplication is done in long, so 2,097,152 kB or more does not overflow.
		long memorySize = memoryInfo[0].getTotalPss() * 1024L;
		return memorySize;
	}
}
