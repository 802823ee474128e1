/*
 * Measures and then stops running apps. Each boost first gets its memory use stored as its size.
 * Then the activity manager's killBackgroundProcesses and restartPackage are called on its package
 * by reflection, and each of its pids is killed with Process.killProcess. When no list was given,
 * the running apps are fetched with the keep lists as filters, so setKeepPackages and
 * setKeepProcesses must be called before the task runs.
 */
package com.tormerio.clean.task;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.os.Process;

import com.tormerio.app.framework.AppContext;
import com.tormerio.clean.HSBoost;
import com.tormerio.clean.task.base.BaseTask;
import com.tormerio.clean.task.base.TaskProgress;
import com.tormerio.clean.utils.AppUtils;
import com.tormerio.commons.log.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class KillRunningAppsTask extends BaseTask {
    private List<HSBoost> boosts = null;
    private ActivityManager am;
    /**
     * Used only when no input list was given; it is passed to AppUtils.getBoostAppsFiltered along
     * with keepProcesses.
     */
    private List<String> keepPackages;
    private List<String> keepProcesses;

    public KillRunningAppsTask(List<HSBoost> inputList, TaskListener listener) {
        super(listener);
        if (inputList != null) {
            boosts = inputList;
        }
        am = (ActivityManager) AppContext.getContext().getSystemService(Context.ACTIVITY_SERVICE);
    }

    public void setKeepPackages(List<String> keepPackages) {
        this.keepPackages = keepPackages;
    }

    public void setKeepProcesses(List<String> keepProcesses) {
        this.keepProcesses = keepProcesses;
    }

    @Override
    protected List<HSBoost> runInBackground(Void... params) {
        List<HSBoost> results = new ArrayList<HSBoost>();

        try {
            // Both null and empty input trigger the lookup, and the fetched list replaces boosts
            // for this run and any later run.
            if (boosts == null || boosts.size() == 0) {
                boosts = AppUtils.getBoostAppsFiltered(keepPackages, keepProcesses);
                Logger.debug("doInBackground getRunningAppForMemory:" + boosts.size());
            }
            Logger.debug("doInBackground:" + boosts.size());
            int counter = 0;
            for (HSBoost boost : boosts) {
                if (shouldStop())
                    return results;

                // Memory is read before anything is killed, since the app's processes may be gone
                // afterwards.
                long size = getMemoryUsage(boost);
                boost.getApp().setSize(size);
                Logger.debug("package: " + boost.getApp().getPackageName() + " memory:" + boost.getApp().getSize());
                String pkgName = boost.getApp().getPackageName();
                // Both lookups are repeated for every boost; a method that is missing on this
                // platform yields null, and invokeStringMethod then does nothing.
                invokeStringMethod(getKillBackgroundMethod(), pkgName);
                invokeStringMethod(getRestartPackageMethod(), pkgName);

                if(boost.getApp().getPids() != null) {
                    for (int pid : boost.getApp().getPids()) {
                        Process.killProcess(pid);
                    }
                }


                // The boost is reported as handled whether or not the kill calls succeeded, since
                // their failures are swallowed.
                results.add(boost);
                postProgress(new TaskProgress(++counter, boosts.size(), boost));

            }

        } catch (Exception e) {
            // Do nothing
        }

        return results;
    }

    /**
     * Only the first process's PSS is counted. PSS is in kB, so 2048 kB becomes 2,097,152 bytes.
     * A null or empty pid array gives 0.
     */
    private long getMemoryUsage(HSBoost boost) {
        if (boost.getApp().getPids() == null || boost.getApp().getPids().length == 0)
            return 0;
        ActivityManager am = (ActivityManager) AppContext.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        Debug.MemoryInfo[] memoryInfo = am.getProcessMemoryInfo(boost.getApp().getPids());
        // PSS is multiplied as a long, so large values do not overflow.
        long memorySize = memoryInfo[0].getTotalPss() * 1024L;
        return memorySize;
    }

    /**
     * Calls a single-String-argument method on the am field; a null method and every invocation
     * failure are silently ignored.
     */
    private void invokeStringMethod(Method method, String param) {
        if (method == null)
            return;

        try {
            method.setAccessible(true);
            method.invoke(am, param);
        } catch (Exception e) {
            // Do nothing
        }
    }

    private Method getKillBackgroundMethod() {
        Method m = null;
        try {
            m = am.getClass().getMethod("killBackgroundProcesses", String.class);
        } catch (Exception e) {
            // Do nothing
        }

        return m;
    }


    private Method getRestartPackageMethod() {
        Method m = null;
        try {
            m = am.getClass().getMethod("restartPackage", String.class);
        } catch (Exception e) {
            // Do nothing
        }

        return m;
    }

}
