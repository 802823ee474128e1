/*
 * Deletes the stored path of each listed app that is no longer installed and posts progress for
 * each one handled; the returned list is always empty.
 */
package com.tormerio.clean.task;

import com.tormerio.clean.HSBoost;
import com.tormerio.clean.task.base.BaseTask;
import com.tormerio.clean.task.base.TaskProgress;
import com.tormerio.clean.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class CleanItemsTask extends BaseTask {

	private List<HSBoost> boosts;

        public CleanItemsTask(List<HSBoost> inputList, TaskListener listener) {
                super(listener);
                // A null list leaves boosts null, and runInBackground then returns the empty list
                // at once.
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
				// The counter advances before the install check, so a skipped app still takes a
				// slot: with three boosts where the first is installed, progress arrives as 2 of 3
				// and then 3 of 3.
				counter++;
                                try{
                                        // Installed apps are skipped with continue, so no progress
                                        // is posted for them, though they are counted.
                                        if(AppUtils.isPackageInstalled(boost.getApp().getPackageName()))
						continue;
					AppUtils.deleteFileOrDirectory(boost.getApp().getPath());
                                }catch(Exception e){
					e.printStackTrace();
                                }
				postProgress(new TaskProgress(counter, boosts.size(), boost));

			}
		}
		return results;
	}
}
