/*
 * Static entry points for install tracking: one forwards to ServerReporter's one-time report, and
 * the other connects the Tapjoy SDK with a key read from config.
 */
package net.vallara.common.analytics.tracking;

import android.content.Context;
import android.text.TextUtils;

import com.tapjoy.TJConnectListener;
import com.tapjoy.Tapjoy;

import com.tormerio.commons.config.ConfigManager;
import com.tormerio.commons.log.Logger;

/**
 * Tapjoy connector class
 */
public class TapjoyConnector {

	/**
	 * Server side report
	 *
	 * @param context Context
	 * */
	public static void startServerReport(Context context) {
		ServerReporter.startReport(context);
	}

     /**
	 * connect Tapjoy service
	 *
	 * @param context Context
	 */
	public static void connectTapjoy(final Context context) {
		// With the empty-string default, a missing key skips the connect and only logs.
		String sdkKey = readSdkKey("TapjoySDKKey");
		if (TextUtils.isEmpty(sdkKey)) {
			Logger.debug("AcbDownloadTrackingMgr", "Tapjoy sdkKey empty: "
					+ TextUtils.isEmpty(sdkKey));
		} else {
			try {
				// The listener ignores all callbacks. If the SDK is absent, the error is
				// swallowed, except when debug logging is on, where it becomes an AssertionError
				// so the failure surfaces.
				Tapjoy.connect(context, sdkKey, null, new TJConnectListener() {});
				Tapjoy.setDebugEnabled(Logger.isDebug());
			} catch (NoClassDefFoundError e) {
				if (Logger.isDebug()) {
					e.printStackTrace();
					throw new AssertionError();
				}
			}
		}
	}

	private static String readSdkKey(String key) {
		// Reads from the same config section that holds the Flurry key and the report URL.
		return ConfigManager.getString("", "libCommons", "Analytics", key);
    }

}
