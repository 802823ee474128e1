/*
 * Client-side helpers that turn session events and queries into Record.call requests against a
 * content URI built from the package name. The class also holds the method names and extra keys
 * that the provider reads. Each query returns 0 or false when the call yields no Bundle, so a
 * failed call looks the same as no data. SessionManager also uses the start and end URIs for
 * change notifications.
 */
package net.vallara.common.session;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.tormerio.app.framework.AppContext;
import com.tormerio.commons.log.Logger;
import com.tormerio.commons.log.Record;

public class SessionUtils
{
	public static void sendActivityStart(Activity activity)
	{
		Logger.d(TAG, "--------- " + "onActivityStart() start"
				+ ", activity = " + activity
				+ ", thread id = " + Thread.currentThread().getId()
		);

		// No extras are sent, because the provider reads none for this method.
		Record.call(AppContext.getContext(), buildSessionUri(AppContext.getContext()), METHOD_ON_ACTIVITY_START, null, null);

		Logger.d(TAG, "--------- " + "onActivityStart() end"
				+ ", activity = " + activity
				+ ", thread id = " + Thread.currentThread().getId()
		);
	}

	public static void sendActivityStop(Activity activity, boolean isBackPressed)
	{
		Logger.d(TAG, "--------- " + "onActivityStop() start"
				+ ", activity = " + activity
				+ ", thread id = " + Thread.currentThread().getId()
		);

		// The provider passes this flag on to onActivityStop, where true ends the session at once
		// instead of setting the timeout alarm.
		Bundle extras = new Bundle();
		extras.putBoolean(EXTRA_IS_BACK_PRESSED, isBackPressed);

		Record.call(AppContext.getContext(), buildSessionUri(AppContext.getContext()), METHOD_ON_ACTIVITY_STOP, null, extras);

		Logger.d(TAG, "--------- " + "onActivityStop() end"
				+ ", activity = " + activity
				+ ", thread id = " + Thread.currentThread().getId()
		);
	}

	public static long queryFirstSessionStartTime()
	{
		Bundle result = Record.call(AppContext.getContext(), buildSessionUri(AppContext.getContext()), METHOD_GET_FIRST_SESSION_START_TIME, null, null);
		// Falls back to 0 when no Bundle comes back, which is the same value the manager holds
		// before any session has started.
		return result == null ? 0 : result.getLong(EXTRA_TIME);
	}

	public static float queryTotalUsageSeconds()
	{
		Bundle result = Record.call(AppContext.getContext(), buildSessionUri(AppContext.getContext()), METHOD_GET_TOTAL_USAGE_SECONDS, null, null);
		return result == null ? 0 : result.getFloat(EXTRA_TOTAL_USAGE_SECONDS);
	}

	public static int queryCurrentSessionId()
	{
		Bundle result = Record.call(AppContext.getContext(), buildSessionUri(AppContext.getContext()), METHOD_GET_CURRENT_SESSION_ID, null, null);
		return result == null ? 0 : result.getInt(EXTRA_SESSION_ID);
	}

	public static boolean queryIsFirstSessionSinceInstallation()
	{
		Bundle result = Record.call(AppContext.getContext(), buildSessionUri(AppContext.getContext()), METHOD_IS_FIRST_SESSION_SINCE_INSTALLATION, null, null);
		return result == null ? false : result.getBoolean(EXTRA_IS_FIRST_SESSION);
	}

	/**
	 * Ends the session in the provider's process whatever its activity count.
	 */
	public static void sendForceEndSession()
	{
		Record.call(AppContext.getContext(), buildSessionUri(AppContext.getContext()), METHOD_FORCE_END_SESSION, null, null);
	}

	public static Uri buildSessionUri(Context context)
	{
		return Uri.parse("content://" + context.getPackageName() + ".common_session");
	}

	public static Uri buildSessionStartUri(Context context)
	{
		return Uri.parse("content://" + context.getPackageName() + ".common_session/start");
	}

	public static Uri buildSessionEndUri(Context context) {
		return Uri.parse("content://" + context.getPackageName() + ".common_session/end");
	}

	private static final String TAG = "CommonSessionUtils";

	/**
	 * Action of the alarm broadcast that SessionManager schedules after the last activity stops
	 * without a home or back press.
	 */
	public static final String ACTION_PENDING_SESSION_END = "acb.app.session.PENDING_SESSION_END";

	/**
	 * These are package-private. The senders here and CommonSessionProvider.call compare against
	 * the same constants, and a name that matches none of them gets an empty Bundle back.
	 */
	static final String METHOD_ON_ACTIVITY_START = "METHOD_ON_ACTIVITY_START";
	static final String METHOD_ON_ACTIVITY_STOP = "METHOD_ON_ACTIVITY_STOP";
	static final String METHOD_IS_SESSION_START = "METHOD_IS_SESSION_START";
	static final String METHOD_GET_CURRENT_SESSION_ID = "METHOD_GET_CURRENT_SESSION_ID";
	static final String METHOD_GET_FIRST_SESSION_START_TIME = "METHOD_GET_FIRST_SESSION_START_TIME";
	static final String METHOD_GET_LAST_SESSION_END_TIME = "METHOD_GET_LAST_SESSION_END_TIME";
	static final String METHOD_GET_TOTAL_USAGE_SECONDS = "METHOD_GET_TOTAL_USAGE_SECONDS";
	static final String METHOD_ENABLE_SESSION_EVENT = "METHOD_ENABLE_SESSION_EVENT";
	static final String METHOD_IS_FIRST_SESSION_SINCE_INSTALLATION = "METHOD_IS_FIRST_SESSION_SINCE_INSTALLATION";
	static final String METHOD_IS_FIRST_SESSION_SINCE_UPGRADE = "METHOD_IS_FIRST_SESSION_SINCE_UPGRADE";
	static final String METHOD_IS_FIRST_SESSION_SINCE_OS_UPGRADE = "METHOD_IS_FIRST_SESSION_SINCE_OS_UPGRADE";
	static final String METHOD_FORCE_END_SESSION = "METHOD_FORCE_END_SESSION";

	/**
	 * Bundle keys for call arguments and results. EXTRA_SESSION_ID here is a different string from
	 * the session-id extra that SessionManager puts on its broadcasts.
	 */
	static final String EXTRA_SESSION_ID = "EXTRA_SESSION_ID";
	static final String EXTRA_IS_SESSION_START = "EXTRA_IS_SESSION_START";
	static final String EXTRA_TOTAL_USAGE_SECONDS = "EXTRA_TOTAL_USAGE_SECONDS";
	static final String EXTRA_TIME = "EXTRA_TIME";
	static final String EXTRA_ENABLE = "EXTRA_ENABLE";
	static final String EXTRA_IS_BACK_PRESSED = "EXTRA_IS_BACK_PRESSED";
	static final String EXTRA_IS_FIRST_SESSION = "EXTRA_IS_FIRST_SESSION";

}
