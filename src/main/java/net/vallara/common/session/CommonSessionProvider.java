/*
 * Exposes the single SessionManager of the process that hosts this provider through call(). call()
 * maps each method name sent by SessionUtils to one manager operation and returns any result in a
 * Bundle. The row operations are stubs, so all session state travels through call. Callers in any
 * process go through SessionUtils and Record.call, so activity counting and session timing stay in
 * this one place.
 */
package net.vallara.common.session;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

public class CommonSessionProvider extends ContentProvider
{
	@Override
	public boolean onCreate()
	{
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle bundle = new Bundle();
		if (SessionUtils.METHOD_ON_ACTIVITY_START.equals(method)) {
			// The manager only logs the activity, and an Activity cannot cross processes, so null
			// is passed.
			SessionManager.getInstance().onActivityStart(null);
		} else if (SessionUtils.METHOD_ON_ACTIVITY_STOP.equals(method)) {
			// sendActivityStop always supplies this extras Bundle; a missing key reads as false
			// and so takes the timeout path.
			boolean backPressed = extras.getBoolean(SessionUtils.EXTRA_IS_BACK_PRESSED);
			SessionManager.getInstance().onActivityStop(null, backPressed);
		} else if (SessionUtils.METHOD_IS_SESSION_START.equals(method)) {
			boolean isStarted = SessionManager.getInstance().isSessionStarted();
			bundle.putBoolean(SessionUtils.EXTRA_IS_SESSION_START, isStarted);
		} else if (SessionUtils.METHOD_GET_CURRENT_SESSION_ID.equals(method)) {
			int sessionId = SessionManager.getInstance().getSessionId();
			bundle.putInt(SessionUtils.EXTRA_SESSION_ID, sessionId);
		} else if (SessionUtils.METHOD_GET_FIRST_SESSION_START_TIME.equals(method)) {
			long firstSessionStartTime = SessionManager.getInstance().getFirstSessionStartTime();
			// This shares EXTRA_TIME with the last-end-time branch, so only the method name tells
			// the caller which time came back.
			bundle.putLong(SessionUtils.EXTRA_TIME, firstSessionStartTime);
		} else if (SessionUtils.METHOD_GET_LAST_SESSION_END_TIME.equals(method)) {
			long lastSessionEndTime = SessionManager.getInstance().getLastSessionEndTime();
			bundle.putLong(SessionUtils.EXTRA_TIME, lastSessionEndTime);
		} else if (SessionUtils.METHOD_GET_TOTAL_USAGE_SECONDS.equals(method)) {
			float totalUsageSeconds = SessionManager.getInstance().getTotalUsageSeconds();
			bundle.putFloat(SessionUtils.EXTRA_TOTAL_USAGE_SECONDS, totalUsageSeconds);
		} else if (SessionUtils.METHOD_ENABLE_SESSION_EVENT.equals(method)) {
			// A missing EXTRA_ENABLE reads as false and so turns session notifications off.
			boolean enable = extras.getBoolean(SessionUtils.EXTRA_ENABLE);
			SessionManager.getInstance().setNotifyEnabled(enable);
		} else if (SessionUtils.METHOD_IS_FIRST_SESSION_SINCE_INSTALLATION.equals(method)) {
			boolean isFirstSession = SessionManager.getInstance().isFirstSessionSinceInstallation();
			// The three first-session checks all answer under EXTRA_IS_FIRST_SESSION; only the
			// method name tells them apart.
			bundle.putBoolean(SessionUtils.EXTRA_IS_FIRST_SESSION, isFirstSession);
		} else if (SessionUtils.METHOD_IS_FIRST_SESSION_SINCE_UPGRADE.equals(method)) {
			boolean isFirstSession = SessionManager.getInstance().isFirstSessionSinceUpgrade();
			bundle.putBoolean(SessionUtils.EXTRA_IS_FIRST_SESSION, isFirstSession);
		} else if (SessionUtils.METHOD_IS_FIRST_SESSION_SINCE_OS_UPGRADE.equals(method)) {
			boolean isFirstSessionSinceOsUpgrade = SessionManager.getInstance().isFirstSessionSinceOsUpgrade();
			bundle.putBoolean(SessionUtils.EXTRA_IS_FIRST_SESSION, isFirstSessionSinceOsUpgrade);
		} else if (SessionUtils.METHOD_FORCE_END_SESSION.equals(method)) {
			SessionManager.getInstance().forceEndSession();
		}
		return bundle;
	}
}
