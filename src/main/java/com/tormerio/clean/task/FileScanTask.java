/*
 * Collects the files under a root directory whose names end in one of the given extensions. It
 * descends at most maxDepth directory levels and posts progress for each match.
 */
package com.tormerio.clean.task;

import com.tormerio.clean.HSBoost;
import com.tormerio.clean.HSBoostFile;
import com.tormerio.clean.task.base.BaseTask;
import com.tormerio.clean.task.base.TaskProgress;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FileScanTask extends BaseTask {
	String rootPath;
	/**
	 * A value of 0 scans only the root's own files; each higher value allows one more level of
	 * subdirectories.
	 */
	int maxDepth;
	List<String> extensions;
	List<HSBoost> results = new ArrayList<HSBoost>();
	int counter = 0;

	public FileScanTask(String rootPath, int maxDepth, List<String> extensions, TaskListener listener) {
		super(listener);
		this.rootPath = rootPath;
		this.maxDepth = maxDepth;
		this.extensions = extensions;
	}

	@Override
	protected List<HSBoost> runInBackground(Void... arg0) {
		results = new ArrayList<HSBoost>();
		try {
			scanDirectory(new File(rootPath), maxDepth, extensions);
		} catch (Exception e) {
			// Do nothing
		}
		return results;
	}

	private void scanDirectory(File parentDir, int maxDepth, List<String> extensions) {
		if (shouldStop()) return;

		File[] files = parentDir.listFiles();
		if (files == null)
			return;

		for (File file : files) {

			if (file.isDirectory()) {
				if (maxDepth > 0)
					scanDirectory(file, maxDepth - 1, extensions);
				continue;
			}

			for (String ext : extensions) {
				// Names are lowercased before matching, so extensions must be given in lower case
				// without the dot: jpg matches PHOTO.JPG. A file that matches two entries is added
				// twice.
				if (file.getName().toLowerCase(Locale.US).endsWith("." + ext)) {
					HSBoostFile boostFile = new HSBoostFile(file);
					HSBoost boost = new HSBoost(boostFile);
					results.add(boost);
					// Arguments are evaluated left to right, so both hold the new count: the third
					// match posts 3 of 3.
					postProgress(new TaskProgress(++counter, counter, boost));
				}
			}

		}

	}
}
