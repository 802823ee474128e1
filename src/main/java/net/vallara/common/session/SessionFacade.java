/*
 * Entry points for activities. Start and stop are forwarded to SessionUtils, which sends them to
 * the session provider, and the getters query the provider the same way. Create and destroy do
 * nothing. Class-level synchronization serializes the start and stop calls made in this process.
 */
package net.vallara.common.session;

import android.app.Activity;

public class SessionFacade
{
	public synchronized static void onActivityCreate(Activity activity)
	{
	}

	public synchronized static void onActivityDestroy(Activity activity)
	{
	}

	public synchronized static void onActivityStart(Activity activity)
	{
		SessionUtils.sendActivityStart(activity);
	}

	public synchronized static void onActivityStop(Activity activity, boolean isBackPressed)
	{
		SessionUtils.sendActivityStop(activity, isBackPressed);
	}

	public static int getCurrentSessionId()
	{
		return SessionUtils.queryCurrentSessionId();
	}

	public static float getTotalUsageSeconds()
	{
		return SessionUtils.queryTotalUsageSeconds();
	}

	public static long getFirstSessionStartTime()
	{
		return SessionUtils.queryFirstSessionStartTime();
	}
}
