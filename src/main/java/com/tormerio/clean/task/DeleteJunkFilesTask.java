/*
 * Deletes the cache directory of each listed app's package and posts progress after every app,
 * whether or not the deletion threw; the returned list is always empty.
 */
package com.tormerio.clean.task;

import com.tormerio.clean.HSBoost;
import com.tormerio.clean.task.base.BaseTask;
import com.tormerio.clean.task.base.TaskProgress;
import com.tormerio.clean.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class DeleteJunkFilesTask extends BaseTask{
	private List<HSBoost> boosts;

	public DeleteJunkFilesTask(List<HSBoost> inputList, TaskListener listener) {
		super(listener);
		if (inputList != null) {
			boosts = inputList;
		}
	}

	@Override
	protected List<HSBoost> runInBackground(Void... params) {
		List<HSBoost> results = new ArrayList<HSBoost>();
		if(boosts != null){
			int counter = 0;
			for(HSBoost boost : boosts) {
				if (shouldStop())
					return results;
				
				try {
					AppUtils.deleteFileOrDirectory(AppUtils.getCacheDir(boost.getApp().getPackageName()).getPath());
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// ++counter makes the first report 1 of size, and the last equals the list size
				// unless the task is stopped early.
				postProgress(new TaskProgress(++counter, boosts.size(), boost));
				
				
			}
		}
		return results;
	}

}
