package com.tormerio.clean.task;

import com.tormerio.clean.HSBoost;
import com.tormerio.clean.HSBoostFile;
import com.tormerio.clean.task.base.BaseTask;
import com.tormerio.clean.task.base.TaskProgress;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Deletes each listed path that exists and reports progress as count out of the whole list. Paths
 * that do not exist are counted but not reported.
 */
public class DeleteFilePathsTask extends BaseTask {
	List<HSBoost> results = new ArrayList<HSBoost>();
	List<String> filePaths = null;

	public DeleteFilePathsTask(List<String> filePaths, TaskListener listener) {
		super(listener);
		this.filePaths = filePaths;
	}

	@Override
	protected List<HSBoost> runInBackground(Void... params) {

		results = new ArrayList<HSBoost>();
		int counter = 0;
		// A null list throws here and the task returns an empty result.
		try {
			int total = filePaths.size();
			for (String path : filePaths) {
				counter++;
				File file = new File(path);
				if (file.exists()) {
					// The boost wraps the file before it is deleted, so it carries its size. The
					// results list is never filled; the listener gathers the progress items.
					HSBoostFile boostFile = new HSBoostFile(file);
					file.delete();
					HSBoost boost = new HSBoost(boostFile);
					postProgress(new TaskProgress(counter, total, boost));
				}

			}
		} catch (Exception e) {
			// Do nothing
		}

		return results;
	}
}
