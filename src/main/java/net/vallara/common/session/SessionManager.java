/*
 * Tracks app usage sessions as a process-wide singleton. Activity start and stop calls keep a
 * count of visible activities, and a session starts when that count leaves zero. When the count
 * returns to zero, the session ends at once after a home or back press. Otherwise an alarm is set
 * to broadcast a pending-end action after a configured timeout. Session count, first start time,
 * last end time, total usage and the last app version persist in ProcessPreferences. Start and end
 * are announced by package-limited broadcasts and content URI notifications, which
 * setNotifyEnabled can hold back and later replay.
 */
package net.vallara.common.session;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import net.vallara.common.analytics.AnalyticsReporter;
import com.tormerio.commons.config.ConfigManager;
import com.tormerio.commons.log.ProcessPreferences;
import com.tormerio.app.framework.AppContext;
import net.vallara.common.utils.AppVersion;
import com.tormerio.commons.log.Logger;
import net.vallara.common.utils.VersionInfo;

public class SessionManager
{
	private static final String TAG = "CommonSessionMgr";

	private static final String INTENT_SESSION_START = "acb.app.session.SESSION_START";
	private static final String INTENT_SESSION_END = "acb.app.session.SESSION_END";
	private static final String INTENT_DIVERSE_SESSION_START = "acb.diverse.session.SESSION_START";
	private static final String INTENT_DIVERSE_SESSION_END = "acb.diverse.session.SESSION_END";
	private static final String EXTRA_SESSION_ID = "acb.app.session.SESSION_ID";

	private static final String KEY_TOTAL_SESSION_USAGE_SECONDS = "acb.app.session.total_usage_seconds";
	private static final String KEY_FIRST_SESSION_START_TIME =  "acb.app.session.first_session_start_time";
	private static final String KEY_LAST_SESSION_END_TIME =  "acb.app.session.last_session_end_time";
	private static final String KEY_TOTAL_SESSION_COUNT = "acb.app.session.total_session_count";
	private static final String KEY_LAST_VERSION_INFO = "acb.app.session.LAST_VERSION_INFO";

	private static SessionManager instance;

	private Context context;
	private HomeKeyMonitor monitor;
	private AlarmManager alarmManager;
	/**
	 * The same PendingIntent is set in onActivityStop and cancelled in onActivityStart and
	 * endSession, so each of those calls matches an alarm set earlier.
	 */
	private PendingIntent pendingSessionEndIntent;

	private boolean sessionStarted = false;
	/**
	 * Counts started activities not yet stopped; a session starts on the move from 0 to 1.
	 */
	private int activityCounter;
	private long firstSessionStartTime;
	private long lastSessionEndTime;

	private int sessionId;
	private long sessionStartTimeMillis;
	private float totalUsageSeconds;
	private boolean versionInfoSaved;

	/**
	 * When false, start and end notifications are not sent, and a start withheld this way is
	 * marked in pendingNotify.
	 */
	private Boolean notifyEnabled = true;
	private Object pendingNotify = null;

	private SessionManager(Context context)
	{
		this.context = context;

		// These three persisted values are read only here. Later changes update both the fields
		// and ProcessPreferences.
		this.firstSessionStartTime = ProcessPreferences.getDefault().getLong(KEY_FIRST_SESSION_START_TIME, 0L);
		this.lastSessionEndTime = ProcessPreferences.getDefault().getLong(KEY_LAST_SESSION_END_TIME, 0L);
		this.totalUsageSeconds = ProcessPreferences.getDefault().getFloat(KEY_TOTAL_SESSION_USAGE_SECONDS, 0.0F);
		this.monitor = new HomeKeyMonitor(context);
		this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(SessionUtils.ACTION_PENDING_SESSION_END);
		intent.setPackage(context.getPackageName());
		// Setting an explicit package keeps the alarm broadcast inside this app.
		this.pendingSessionEndIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
	}

	public synchronized static SessionManager getInstance()
	{
		if (instance == null) {
			// Built lazily with the application context from AppContext, so callers need not pass
			// one.
			instance = new SessionManager(AppContext.getContext());
		}
		return instance;
	}

	public synchronized void onActivityStart(Activity activity)
	{
		Logger.i(TAG, "onActivityStart(), start"
				+ ", activity = " + activity
				+ ", thread id = " + Thread.currentThread().getId());

		// A start before the timeout cancels any pending-end alarm, which keeps the current
		// session open.
		alarmManager.cancel(pendingSessionEndIntent);

		// Only the first visible activity starts monitoring and the session; later starts only
		// raise the count.
		if (activityCounter == 0) {
			monitor.startMonitoring();
			Logger.i(TAG, "onActivityStart(), application goes to front"
					+ ", current time: " + SystemClock.elapsedRealtime()
					+ ", thread id = " + Thread.currentThread().getId());
			startSession();
		}
		activityCounter++;
		Logger.i(TAG, "onActivityStart(), end()"
				+ ", activityCounter = " + activityCounter
				+ ", thread id = " + Thread.currentThread().getId());
	}

	public synchronized void onActivityStop(Activity activity, boolean isBackPressed)
	{
		Logger.i(TAG, "onActivityStop(), start"
				+ ", activity counter = " + activityCounter
				+ ", thread id = " + Thread.currentThread().getId());
		activityCounter--;

		// An unmatched stop is clamped to zero and logged. The zero-count branch below then runs
		// again, and endSession only logs if no session is open.
		if (this.activityCounter < 0) {
			this.activityCounter = 0;
			Logger.e(TAG, "ERROR: activity count < 0 !!!");
		}

		if (activityCounter == 0) {
			monitor.stopMonitoring();
			// The flag is read after stopMonitoring; the monitor keeps it until the next start.
			if (monitor.isHomeKeyPressed() || isBackPressed) {
				endSession();
			} else {
				// end the session later unless an activity starts again before the timeout
				int timeout = 1000 * ConfigManager.getInt(10, "System", "SessionEndConfig", "Timeout");
				// Timeout is the config value in seconds times 1000. For example, 10 sets a
				// wake-up alarm 10000 ms ahead on the elapsed-realtime clock. Any exception from
				// set is swallowed, leaving no alarm scheduled.
				try {
					alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + timeout, pendingSessionEndIntent);
				} catch (Exception e) {
				}
			}
		}

		Logger.i(TAG,
				"onActivityStop(), end"
						+ ", activityCounter = " + activityCounter
						+ ", isHomeKeyPressed = " + monitor.isHomeKeyPressed()
						+ ", isBackPressed = " + isBackPressed
						+ ", thread id = " + Thread.currentThread().getId()
		);
	}

	public boolean isSessionStarted()
	{
		return sessionStarted;
	}

	/**
	 * Turning notifications back on while a start was withheld sends the start broadcasts now,
	 * with the current sessionId. Turning them off only records the flag.
	 */
	public synchronized void setNotifyEnabled(boolean enabled)
	{
		synchronized (notifyEnabled) {
			if (notifyEnabled == false && enabled == true && pendingNotify != null) {
				Logger.i(TAG, "notify session start, action: " + INTENT_SESSION_START);
				Intent intent = new Intent(INTENT_SESSION_START);
				intent.setPackage(context.getPackageName());
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				intent.putExtra(EXTRA_SESSION_ID, sessionId);
				context.sendBroadcast(intent);

				// The diverse-session broadcast is skipped when the AppManageDiverseSession config
				// flag is true.
				if (!ConfigManager.getBoolean(false, "libCommons", "DiverseSession", "AppManageDiverseSession")) {
					Intent diverseIntent = new Intent(INTENT_DIVERSE_SESSION_START);
					diverseIntent.setPackage(context.getPackageName());
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						diverseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					context.sendBroadcast(diverseIntent);
				}

				pendingNotify = null;
			}
			notifyEnabled = enabled;
		}
	}

	private void startSession()
	{
		// A second start without an end is logged and ignored, so the id and counters stay
		// unchanged.
		if (sessionStarted) {
			Logger.w(TAG, "startSession(), duplicated session START!"
							+ ", thread id = " + Thread.currentThread().getId()
			);
		} else {
			sessionStarted = true;

			Logger.i(TAG, "startSession(), start"
							+ ", thread id = " + Thread.currentThread().getId()
			);

			// Runs before the broadcasts so that they carry the new sessionId.
			loadSessionInfo();

			// Analytics is reported here only outside the main process.
			if (!AppContext.isMainProcess()) {
				AnalyticsReporter.onSessionStart();
			}

			// 通知EVENT
			synchronized (notifyEnabled) {
				if (notifyEnabled) {
					Logger.i(TAG, "startSession(), notify session start, action: " + INTENT_SESSION_START);
					Intent intent = new Intent(INTENT_SESSION_START);
					intent.setPackage(context.getPackageName());
					intent.putExtra(EXTRA_SESSION_ID, sessionId);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					context.sendBroadcast(intent);

					if (!ConfigManager.getBoolean(false, "libCommons", "DiverseSession", "AppManageDiverseSession")) {
						Intent diverseIntent = new Intent(INTENT_DIVERSE_SESSION_START);
						diverseIntent.setPackage(context.getPackageName());
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							diverseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						}
						context.sendBroadcast(diverseIntent);
					}

					// Observers can watch the start URI with the id appended, for example
					// .../start/5 for session 5.
					context.getContentResolver().notifyChange(
							SessionUtils.buildSessionStartUri(context).buildUpon().appendEncodedPath(String.valueOf(sessionId)).build(),
							null
					);

					pendingNotify = null;
				} else {
					// Marks the start as withheld so that setNotifyEnabled(true) can send it
					// later.
					pendingNotify = new Object();
				}
			}

			Logger.i(TAG, "startSession(), stop"
							+ ", thread id = " + Thread.currentThread().getId()
			);
		}
	}

	/**
	 * Ends the open session whatever the activity count; with no session open it only logs, as
	 * endSession does.
	 */
	public synchronized void forceEndSession()
	{
		Logger.i(TAG, "forceEndSession()");
		// With the count at zero, the next onActivityStart begins a new session.
		activityCounter = 0;
		endSession();
	}

	public synchronized void endSession()
	{
		if (!sessionStarted) {
			Logger.w(		TAG,
					"endSession(), duplicated session END!"
			);
		} else {
			Logger.i(	TAG,
					"endSession(), start"
							+ ", thread id = " + Thread.currentThread().getId()
			);
			// Adds this session's length to the total and records the end time before any
			// notification goes out.
			saveSessionInfo();
			if (!AppContext.isMainProcess()) {
				AnalyticsReporter.onSessionEnd();
			}

			// sessionId is left as is, so the end broadcasts and URI carry the id of the session
			// that is ending.
			sessionStarted = false;

			// 通知EVENT
			synchronized (notifyEnabled) {
				if (notifyEnabled) {
					Logger.i(TAG, "endSession(), notify session end, event: " + INTENT_SESSION_END);
					Intent intent = new Intent(INTENT_SESSION_END);
					intent.setPackage(context.getPackageName());
					intent.putExtra(EXTRA_SESSION_ID, sessionId);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					context.sendBroadcast(intent);

					if (!ConfigManager.getBoolean(false, "libCommons", "DiverseSession", "AppManageDiverseSession")) {
						Intent diverseIntent = new Intent(INTENT_DIVERSE_SESSION_END);
						diverseIntent.setPackage(context.getPackageName());
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							diverseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						}
						context.sendBroadcast(diverseIntent);
					}

					context.getContentResolver().notifyChange(
							SessionUtils.buildSessionEndUri(context).buildUpon().appendEncodedPath(String.valueOf(sessionId)).build(),
							null
					);
				}
				// Cleared even when notifications are off, so a start withheld for this session is
				// never sent after the session has ended.
				pendingNotify = null;
			}

			// Removes any pending-end alarm so it cannot fire after this explicit end.
			alarmManager.cancel(pendingSessionEndIntent);
			Logger.i(TAG, "endSession(), stop"
							+ ", thread id = " + Thread.currentThread().getId()
			);
		}
	}

	public long getFirstSessionStartTime()
	{
		return firstSessionStartTime;
	}

	public long getLastSessionEndTime()
	{
		return lastSessionEndTime;
	}

	public float getTotalUsageSeconds()
	{
		return totalUsageSeconds;
	}

	public int getSessionId()
	{
		return sessionId;
	}

	public boolean isFirstSessionSinceInstallation()
	{
		// Id 1 means the stored count was 0 when this session began, so this is the first recorded
		// session.
		return isSessionStarted() && 1 == sessionId;
	}

	public boolean isFirstSessionSinceUpgrade()
	{
		if (isSessionStarted()) {
			// The stored version is written at the first session end in each process, so during
			// that first session it still holds an earlier run's version. For example, stored code
			// 40 and current code 41 give true. After that first end the stored version matches
			// the current build, and the answer is false. If parse yields null, the answer is also
			// false.
			String lastVersionInfoString = ProcessPreferences.getDefault().getString(KEY_LAST_VERSION_INFO, null);
			VersionInfo lastVersionInfo = VersionInfo.parse(lastVersionInfoString);
			if (lastVersionInfo != null && AppVersion.getVersionCode() > lastVersionInfo.versionCode) {
				return true;
			}
		}
		return false;
	}

	public boolean isFirstSessionSinceOsUpgrade()
	{
		if (isSessionStarted()) {
			String lastVersionInfoString = ProcessPreferences.getDefault().getString(KEY_LAST_VERSION_INFO, null);
			VersionInfo lastVersionInfo = VersionInfo.parse(lastVersionInfoString);
			// Compares build tags rather than version codes, so any difference counts, not only a
			// newer one.
			if (lastVersionInfo != null && !AppVersion.getBuildTag().equals(lastVersionInfo.buildTag)) {
				return true;
			}
		}
		return false;
	}

	private void loadSessionInfo()
	{
		sessionStartTimeMillis = System.currentTimeMillis();

		// load session id
		sessionId = ProcessPreferences.getDefault().getInt(KEY_TOTAL_SESSION_COUNT, 0) + 1;
		ProcessPreferences.getDefault().putInt(KEY_TOTAL_SESSION_COUNT, sessionId);
		Logger.i(TAG, "loadSessionInfo(), session id = " + sessionId);

		// load firstSessionStartTime
		if (firstSessionStartTime <= 0) {
			firstSessionStartTime = sessionStartTimeMillis;
			ProcessPreferences.getDefault().putLong(KEY_FIRST_SESSION_START_TIME, firstSessionStartTime);
		}
	}

	private void saveSessionInfo()
	{
		long endTimeMillis = System.currentTimeMillis();
		// The long division happens before the float conversion, so partial seconds are dropped;
		// for example, 2500 ms adds 2.0.
		float sessionDuration = (endTimeMillis - sessionStartTimeMillis) / 1000;
		totalUsageSeconds += sessionDuration;
		ProcessPreferences.getDefault().putFloat(KEY_TOTAL_SESSION_USAGE_SECONDS, totalUsageSeconds);

		lastSessionEndTime = endTimeMillis;
		ProcessPreferences.getDefault().putLong(KEY_LAST_SESSION_END_TIME, lastSessionEndTime);

		Logger.i(TAG, "saveSessionInfo(), totalUsageMillis: " + totalUsageSeconds + ", sessionDuration:" + sessionDuration);

		// Version info is written once per manager instance, at the first session end.
		if (!versionInfoSaved) {
			VersionInfo lastVersionInfo = new VersionInfo();
			lastVersionInfo.versionCode = AppVersion.getVersionCode();
			lastVersionInfo.versionName = AppVersion.getVersionName();
			lastVersionInfo.buildTag = AppVersion.getBuildTag();
			ProcessPreferences.getDefault().putString(KEY_LAST_VERSION_INFO, lastVersionInfo.toString());
			versionInfoSaved = true;
		}
	}
}
