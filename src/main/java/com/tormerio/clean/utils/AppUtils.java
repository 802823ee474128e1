/*
 * Collects installed or running apps as HSBoost entries and adds file helpers. On API 21 and
 * later, running apps come from running services and then from ProcessUtils; on earlier releases
 * they come from getRunningAppProcesses. Each path groups entries by name, skips names that
 * isValidBoost rejects or that are already listed, and records every pid. The public list methods
 * filter by keyword, and two of them also filter by isSystemAppDetected. The file helpers delete
 * trees, measure them, and resolve cache paths under the Android/data directory of external
 * storage; md5Hex hashes a salted string.
 */
package com.tormerio.clean.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.tormerio.app.framework.AppContext;
import com.tormerio.clean.HSBoost;
import com.tormerio.clean.HSBoostApp;
import com.tormerio.clean.utils.processes.ProcessUtils;
import com.tormerio.clean.utils.processes.models.AndroidAppProcess;
import com.tormerio.commons.log.Logger;

import java.io.File;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class AppUtils {

    /**
     * Devices whose Build.DEVICE contains the checked brand string in all-lower or all-upper case
     * are judged by resource path; all others are judged by FLAG_SYSTEM. Any exception leaves the
     * result false.
     */
    private static boolean isSystemAppDetected(String packageName) {
        boolean result = false;
        try {
            if (Build.DEVICE.contains("huawei") || Build.DEVICE.contains("HUAWEI")) {
                result = isSystemAppByPath(packageName);
            } else {
                result = isSystemAppByFlags(packageName);
            }
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Returns true only when the package is found and its flags include FLAG_SYSTEM; an unknown
     * package gives false.
     */
    private static boolean isSystemAppByFlags(String packageName) {
        boolean result = false;
        try {
            ApplicationInfo applicationInfo = AppContext.getContext().getPackageManager()
                    .getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                result = true;
            }
        } catch (PackageManager.NameNotFoundException e) {

        }
        return result;
    }

    /**
     * Starts at true, so each of these counts as a system app: an unknown package, a missing
     * getResourcePath, a failed call, a null path, or a path that starts with neither /system nor
     * /data.
     */
    private static boolean isSystemAppByPath(String packageName) {
        boolean result = true;
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = AppContext.getContext().getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (applicationInfo != null) {
            try {
                // Each public method that returns String is invoked with no arguments and its
                // value is logged. Methods that need arguments throw and are logged too; none of
                // this changes result.
                Method m[] = applicationInfo.getClass().getMethods();
                for(Method mItem : m){
                    mItem.setAccessible(true);
                    if (mItem.getReturnType() == String.class) {
                        try {
                            String r = (String) mItem.invoke(applicationInfo);
                            Logger.debug(mItem.getName() + ":" + r);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.debug("e:" + e.getMessage());
                        }
                    }
                }

                // getMethod finds public methods only; if none is found, NoSuchMethodException is
                // logged and result stays true.
                Method m2 = applicationInfo.getClass().getMethod("getResourcePath");
                try {
                    m2.setAccessible(true);
                    String r = (String) m2.invoke(applicationInfo);
                    // Example: a path under /system/app gives true, and a path under /data/app
                    // gives false.
                    if (r.startsWith("/system")) {
                        result = true;
                    } else if (r.startsWith("/data")) {
                        result = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.debug("err:" + e.getMessage() + " cause:" + e.getCause());
                }
            } catch (NoSuchMethodException e) {
                Logger.debug("e:" + e.getMessage() + " " + e.getCause());
                e.printStackTrace();
            }
        }
        return result;
    }

	/**
	 * Returns boostable installed applications whose package names contain none of the excluded keywords.
	 */
	public static List<HSBoost> getBoostAppsExcluding(List<String> excludeList, List<String> includeList) {
		// Every installed package is wrapped as an HSBoost; system apps are not filtered out here.
		List<ApplicationInfo> installedApplications = AppContext.getContext().getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
		List<HSBoost> list = new ArrayList<HSBoost>();
		for (ApplicationInfo applicationInfo : installedApplications) {
			HSBoost boost = new HSBoost(new HSBoostApp(applicationInfo.packageName));
			// isValidBoost drops entries with no app name, this app and the android package; a
			// package whose name contains any excluded keyword is then dropped.
			if (isValidBoost(boost) && !containsAnyKeyword(boost.getApp().getPackageName(), excludeList)){
				list.add(boost);
			}
		}
		return list;
	}

    /**
     * Returns all non-system installed applications
     *
     * @return all non-system installed applications
     */
    public static List<HSBoost> getInstalledNonSystemApps() {
        PackageManager pm = AppContext.getContext().getPackageManager();
        List<HSBoost> appList = new ArrayList<HSBoost>();
        // A null package manager gives an empty list.
        if (pm != null) {
            try {
                //获取手机内所有应用
                List<ApplicationInfo> pinfo = pm.getInstalledApplications(PackageManager.GET_META_DATA);
                for (ApplicationInfo pi : pinfo) {
                    //获取packagename
                    HSBoost boost = new HSBoost(new HSBoostApp(pi.packageName));
                    if (isValidBoost(boost)) {
                        //非系统
                        if (!isSystemAppDetected(pi.packageName)) {
                            appList.add(boost);
                        }
                    }
                }
            } catch (Exception e) {
                // An exception during the scan keeps the apps already added, so the result may be
                // partial.
                e.printStackTrace();
            }
        }
        return appList;
    }

	/**
	 * Returns running boostable apps that match no excluded keyword; system apps
	 * are kept only when they match a keyword of the include list.
	 */
	public static List<HSBoost> getBoostAppsFiltered(List<String> excludeList, List<String> includeList) {
		List<HSBoost> list = new ArrayList<HSBoost>();
		List<HSBoost> runningApps = getRunningApps();
		for (HSBoost boost : runningApps) {
			// An app is kept when its name contains no excluded keyword and it is either not a
			// system app or contains an include keyword. Example: with exclude [launcher] and
			// include [music], a system package com.x.music is kept, while com.x.launcher is
			// dropped whatever its status.
			if (!containsAnyKeyword(boost.getApp().getPackageName(), excludeList)
					&& (!isSystemAppDetected(boost.getApp().getPackageName()) || containsAnyKeyword(boost.getApp().getPackageName(), includeList))) {
				list.add(boost);
			}
		}
		return list;
	}

	/**
	 * Checks if the given string contains any of the keywords specified in the given list.
	 */
	private static boolean containsAnyKeyword(String packageName, List<String> keywordList) {
		// A null list matches nothing; matching is a case-sensitive substring test.
		if (null != keywordList) {
			for (String keyword : keywordList) {
				if (packageName.contains(keyword)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Get running android apps on current system.
	 */
	public static List<HSBoost> getRunningApps() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			return getRunningServiceApps();
		} else {
			return getRunningProcessApps();
		}
	}

	/**
	 * Collects running apps from the running services and from the app processes found by {@link ProcessUtils}.
	 */
	private static List<HSBoost> getRunningServiceApps() {
		ArrayList<HSBoost> list = new ArrayList<>();
		ActivityManager am = (ActivityManager) AppContext.getContext().getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for as many services as the system will report.
		List<ActivityManager.RunningServiceInfo> runningAppProcesses = am.getRunningServices(Integer.MAX_VALUE);
		if (null != runningAppProcesses) {
			// Services are grouped by package so that each package gives one entry holding the
			// pids of all its services.
			Hashtable<String, List<ActivityManager.RunningServiceInfo>> runnings = new Hashtable<String, List<ActivityManager.RunningServiceInfo>>();
			for (ActivityManager.RunningServiceInfo procInfo : runningAppProcesses) {

				String packageName = procInfo.service.getPackageName();
				if (null == runnings.get(packageName)) {
					List<ActivityManager.RunningServiceInfo> arrayList = new ArrayList<>();
					arrayList.add(procInfo);
					runnings.put(packageName, arrayList);
				} else {
					runnings.get(packageName).add(procInfo);
				}
			}
			Set<String> appPackageNames = runnings.keySet();

			for (String packageName : appPackageNames) {
				List<ActivityManager.RunningServiceInfo> processList = runnings.get(packageName);
				HSBoost boost = new HSBoost(new HSBoostApp(packageName, 0L));
				if (!isValidBoost(boost) || containsBoost(boost, list)) {
					continue;
				}
				List<Integer> pids = new ArrayList<Integer>();

				for (ActivityManager.RunningServiceInfo info : processList) {
					// A service whose process name equals the package name sets the main pid.
					// Every pid is collected, so a process that runs two services appears twice in
					// pids.
					if (info.process.equalsIgnoreCase(packageName)) {
						boost.getApp().setPid(info.pid);
					}
					pids.add(info.pid);
				}

				int[] pidsToArray = new int[pids.size()];
				int k = 0;
				for (Integer p : pids) {
					pidsToArray[k] = p.intValue();
					k++;
				}
				boost.getApp().setPids(pidsToArray);
				if (boost.getApp().getPid() < 0) {
					// Falls back to the first pid when no process matched. Index 0 always exists
					// because each grouped package holds at least one service.
					boost.getApp().setPid(pidsToArray[0]);
				}

				if (!(boost.getApp().getPackageName().equals("android")) && !(boost.getApp().getPackageName().equals(AppContext.getContext().getPackageName()))) {
					list.add(boost);
				}
			}

			// ProcessUtils adds only packages not already listed; each gets its single pid as both
			// the main pid and the whole pids array.
			List<AndroidAppProcess> processes = ProcessUtils.getRunningAppProcesses(AppContext.getContext());
			for (AndroidAppProcess androidProcess : processes) {
				HSBoost boost = new HSBoost(new HSBoostApp(androidProcess.getPackageName()));
				if (!isValidBoost(boost) || containsBoost(boost, list)) {
					continue;
				}

				boost.getApp().setPid(androidProcess.pid);
				List<Integer> pids = new ArrayList<Integer>();
				pids.add(androidProcess.pid);
				int[] pidsToArray = new int[pids.size()];
				int k = 0;
				for (Integer p : pids) {
					pidsToArray[k] = p.intValue();
					k++;
				}
				boost.getApp().setPids(pidsToArray);

				list.add(boost);
			}
		}
		return list;
	}

	/**
	 * Groups getRunningAppProcesses entries by process name rather than package, so a process such
	 * as com.x:remote becomes its own entry. That name is used as the package name and kept only
	 * if isValidBoost accepts it.
	 */
	private static List<HSBoost> getRunningProcessApps() {
		ArrayList<HSBoost> list = new ArrayList<>();
		ActivityManager am = (ActivityManager) AppContext.getContext().getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
		Logger.debug("getRunningAppFromProcesses");
		if (null != runningAppProcesses) {
			Hashtable<String, List<ActivityManager.RunningAppProcessInfo>> runnings = new Hashtable<String, List<ActivityManager.RunningAppProcessInfo>>();
			for (ActivityManager.RunningAppProcessInfo procInfo : runningAppProcesses) {

				String packageName = procInfo.processName;
				Logger.debug("packageName:" + packageName);
				if (null == runnings.get(packageName)) {
					List<ActivityManager.RunningAppProcessInfo> arrayList = new ArrayList<ActivityManager.RunningAppProcessInfo>();
					arrayList.add(procInfo);
					runnings.put(packageName, arrayList);
				} else {
					runnings.get(packageName).add(procInfo);
				}
			}
			Set<String> appPackageNames = runnings.keySet();
			for (String packageName : appPackageNames) {
				List<ActivityManager.RunningAppProcessInfo> processList = runnings
						.get(packageName);
				HSBoost boost = new HSBoost(new HSBoostApp(packageName, 0L));
				 if (!isValidBoost(boost)||containsBoost(boost, list)){
					 continue;
				 }
				List<Integer> pids = new ArrayList<Integer>();

				for (ActivityManager.RunningAppProcessInfo info : processList) {

					// The process whose name equals the key sets the main pid; if getPid() is
					// still negative afterwards, the first pid is used.
					if (info.processName.equalsIgnoreCase(packageName)) {
						boost.getApp().setPid(info.pid);
					}
					pids.add(info.pid);
				}

				int[] pidsToArray = new int[pids.size()];
				int k = 0;
				for (Integer p : pids) {
					pidsToArray[k] = p.intValue();
					k++;
				}
				boost.getApp().setPids(pidsToArray);
				if (boost.getApp().getPid() < 0) {
					boost.getApp().setPid(pidsToArray[0]);
				}
				list.add(boost);
			}
		}
		return list;
	}

    /**
     * Compares by package name with TextUtils.equals, so two null names count as equal.
     */
    private static boolean containsBoost(HSBoost boost, ArrayList<HSBoost> list) {
        for(HSBoost hsBoost : list){
            if(TextUtils.equals(hsBoost.getApp().getPackageName(), boost.getApp().getPackageName())){
                return true;
            }
        }
        return false;
    }

    /**
     * Rejects entries with an empty app name, this app's own package, and the android package.
     */
    private static boolean isValidBoost(HSBoost boost) {
		if (TextUtils.isEmpty(boost.getApp().getAppName())) {
			DebugLog.log("ignore:packageName:[" + boost.getApp().getPackageName() + "]");
			return false;
		}
		if (!(TextUtils.equals(boost.getApp().getPackageName(), AppContext.getContext().getPackageName()))
				&& !boost.getApp().getPackageName().equals("android")) {
			return true;
		}
		return false;
	}

    /******************************************************************
     * file operations stuff
     ******************************************************************/

    private static final File androidDataDir = new File(new File(resolveEnvDir("EXTERNAL_STORAGE", "/storage/sdcard0"), "Android"), "data");

    /**
     * The environment value is used as given when set; only an unset variable falls back, so with
     * EXTERNAL_STORAGE unset, androidDataDir becomes /storage/sdcard0/Android/data.
     */
    public static File resolveEnvDir(final String varName, final String defaultPath) {
        final String file = System.getenv(varName);

        if (file == null) {
            return new File(defaultPath);
        } else {
            return new File(file);
        }
    }

    /**
     * Returns false for a missing path or a directory; it returns true only when a regular file
     * was deleted.
     */
    public static boolean deleteFile(final String filePath) {
        final File file = new File(filePath);
        boolean result = false;
        if (file.isFile()) {
            if (file.exists()) {
                result = file.delete();
            }
        }
        return result;
    }

    /**
     * Deletes depth-first and stops at the first child that fails, leaving the remaining entries
     * in place. The directory itself is removed only after all its children are gone.
     */
    public static boolean deleteDirectory(final String sPath) {
        // 如果sPath不以文件分隔符结尾，自动添加文件分隔符
        String dirPath = sPath;
        if (!dirPath.endsWith(File.separator)) {
            dirPath = dirPath + File.separator;
        }
        File dirFile = new File(dirPath);
        // 如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        boolean flag = true;
        // 删除文件夹下的所有文件(包括子目录)
        File[] files = dirFile.listFiles();
        // listFiles() returns null when the directory cannot be read
        for (int i = 0; files != null && i < files.length; i++) {
            // 删除子文件
            if (files[i].isFile()) {
                // A failed child deletion breaks the loop, and the method returns false without
                // trying the parent.
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag) break;
            } // 删除子目录
            else {
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag) break;
            }
        }
        if (!flag) return false;
        // 删除当前目录
        if (dirFile.delete()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A missing path returns false; otherwise the call goes to the file or directory deleter by
     * type.
     */
    public static boolean deleteFileOrDirectory(final String sPath) {
        File file = new File(sPath);
        if (!file.exists()) {
            return false;
        }

        if (file.isFile()) {
            return deleteFile(sPath);
        } else {
            return deleteDirectory(sPath);
        }
    }

    /**
     * Builds the path only; the directory may not exist. Example: com.x.app maps to
     * Android/data/com.x.app/cache under external storage.
     */
    public static File getCacheDir(final String packageName) {
        return new File(new File(androidDataDir, packageName), "cache");
    }

    /**
     * Any package the manager knows counts as installed; the returned info is discarded.
     */
    public static boolean isPackageInstalled(final String packageName) {
        final PackageManager pm = AppContext.getContext().getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (final PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Gets size, counts of files and directories.
     *
     * @param file either a file or a directory
     * @return an array about the passed file. The first index is size (bytes),
     *         second is count of files and third is directories.
     */
    public static long[] getFileStats(final File file) {
        // Walks breadth-first with a queue of directories still to list, starting with the root,
        // which counts as one directory. Example: a root with one 10-byte file and an empty
        // subfolder gives {10, 1, 2}.
        long[] result = new long[3];
        if (file != null && file.exists()) {
            // A single file gives {its length, 1, 0}.
            if (!file.isDirectory()) {
                result[1]++;
                result[0] = file.length();
            } else {
                final LinkedList<File> queue = new LinkedList<>();
                File tmpFile;

                queue.add(file);

                while (!queue.isEmpty()) {
                    tmpFile = queue.remove(0);

                    // Entries removed after being queued are skipped when they are reached.
                    if (tmpFile.exists()) {
                        if (tmpFile.isDirectory()) {
                            result[2]++;
                        } else {
                            result[1]++;
                        }

                        final File[] tmpFileList = tmpFile.listFiles();

                        // Files add their length and count when their parent is listed, so only
                        // directories are ever queued.
                        if (tmpFileList != null && tmpFileList.length != 0) {
                            for (final File fileItem : tmpFileList) {
                                if (fileItem.isDirectory()) {
                                    queue.add(fileItem);
                                } else {
                                    result[0] += fileItem.length();
                                    result[1]++;
                                }
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Appends a fixed salt, hashes the UTF-8 bytes with MD5 and returns 32 lowercase hex
     * characters; on any exception it returns an empty string.
     */
    public static String md5Hex (String password) {
        final String SALT = "_SALT_PLACEHOLDER";
        password += SALT;

        String result = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest(password.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(2 * bytes.length);
            for(byte b: bytes){
                // Bytes below 0x10 get a leading zero so that each byte takes two digits; for
                // example, 0x0a becomes 0a, not a.
                if ((b & 0xff) < 0x10) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(b & 0xff));
            }
            result = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
