/*
 * Sends analytics events through the Google Analytics library from a lazily created singleton. The
 * constructor creates the tracker only when the library class loads, a track ID is configured and
 * the user falls within the sampling percentage. Otherwise tracker stays null and sendEvent
 * returns at once. sendEvent passes the non-empty screen name, then the category, action and any
 * label, value, dimensions and metrics, to the tracker, and logs a summary when debug logging is
 * on.
 */
package net.vallara.common.analytics.sdklogging;

import android.text.TextUtils;

import com.google.android.gms.analytics.e;
import com.google.android.gms.analytics.f;
import com.google.android.gms.analytics.i;

import java.util.Map;

import com.tormerio.app.framework.AppContext;
import com.tormerio.commons.config.ConfigManager;
import com.tormerio.commons.log.Logger;

public class GoogleAnalyticsTracker {
	private static GoogleAnalyticsTracker instance;
	
	/**
	 * Stays null whenever the constructor returns early; this is the only check sendEvent makes
	 * before using it.
	 */
	private i tracker = null;
	
	public synchronized static GoogleAnalyticsTracker getInstance() {
		if (instance == null) {
			instance = new GoogleAnalyticsTracker();
		}
		return instance;
	}
	
	private GoogleAnalyticsTracker() {
		
		try
		{
			// Loading the class by name turns a missing library into a caught
			// ClassNotFoundException.
			Class.forName("com.google.android.gms.analytics.e");
		}
		catch (ClassNotFoundException ex)
		{
			Logger.debug("Google analytics library not found");
			return;
		}

		// An empty GoogleTrackId stops setup. Then a user whose token exceeds GooglePercentage
		// (default 0) is excluded: with 30, a token of 31 gets no tracker while 30 does.
		String googleTrackId = ConfigManager.getString("", "libCommons", "Analytics", "GoogleTrackId");
		if (TextUtils.isEmpty(googleTrackId)) {
			Logger.error("Google key is empty");
			return;
		}

		//Sampling percentage
		if (ConfigManager.getUserToken() > ConfigManager.getInt(0, "libCommons", "Analytics", "GooglePercentage")) {
			if (Logger.isDebugEnabled()) Logger.debug("Google analytics usertoken is not choosen");
			return;
		}

		e googleAnalyticsInstance = e.a(AppContext.getContext());
		googleAnalyticsInstance.a(120);

		tracker = googleAnalyticsInstance.a(googleTrackId);
		tracker.a(true);
		tracker.c(true);
		tracker.b(true);
	}
	
	/**
	 * Category and action are always passed; the label is skipped when empty, the value when null,
	 * and the dimension and metric maps, keyed by integer index, when null or empty.
	 */
	public void sendEvent(String ScreenName, String category, String action, String label, Long value, Map<Integer, String> dimensions, Map<Integer, Float> metrics) {

		if (tracker == null) return;

		if (!TextUtils.isEmpty(ScreenName)) {
			tracker.a(ScreenName);
		}

		f.a_2 param = new f.a_2()
			.a(category)
			.b(action);

		if (!TextUtils.isEmpty(label)) {
			param.c(label);
		}

		if (value != null) {
			param.a(value);
		}
		
		if (dimensions != null && dimensions.size() != 0) {
			for (Map.Entry<Integer, String> entry : dimensions.entrySet()) {
				param.a(entry.getKey(), entry.getValue());
			}
		}
		
		if (metrics != null && metrics.size() != 0) {
			for (Map.Entry<Integer, Float> entry : metrics.entrySet()) {
				param.a(entry.getKey(), entry.getValue());
			}
		}
		
		tracker.a(param.a());
		
		// The summary string is built only when debug logging is enabled.
		if (Logger.isDebugEnabled()) {
			String log = "Send Google Analytics event:" + "\n--------------"
				+ "\nScreenName: " + ScreenName;
			
			log += "\ncategory: " + category + "\naction: " + action;
			if (!TextUtils.isEmpty(label)) {
				log += "\nlabel: " + label;
			}
			if (value != null) {
				log += "\nvalue: " + value;
			}
			if (dimensions != null && dimensions.size() != 0) {
				log += "\ndimensions: " + dimensions;
			}
			if (metrics != null && metrics.size() != 0) {
				log += "\nmetrics: " + metrics;
			}
			
			log += "\n--------------";
			
			Logger.debug(log);
		}
	}
}
