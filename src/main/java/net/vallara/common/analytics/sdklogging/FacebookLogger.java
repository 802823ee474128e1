/*
 * Wraps the Facebook app-events logger so callers can record named events, valued events,
 * purchases, registrations and credit spending without touching the SDK directly. The constructor
 * decides once whether logging is enabled, based on OS level and whether the SDK classes are
 * present. init then starts the SDK, activates the app and creates the logger, and release drops
 * the logger again. Every logging method is a no-op before init on an enabled instance and after
 * release, because each one checks both the enabled flag and a non-null logger; all but
 * logEventWithParams also echo their arguments through logParams.
 */
package net.vallara.common.analytics.sdklogging;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;

import com.tormerio.commons.log.Logger;

/**
 * Facebook event logger
 *
 */
public class FacebookLogger {

	/**
	 * Complete Registration event
	 */
	private static final String EVENT_NAME_UPGRADE = AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION;

	/**
	 * Spent Credits event
	 */
	private static final String EVENT_NAME_RADAR_TAP = AppEventsConstants.EVENT_NAME_SPENT_CREDITS;


	/**
	 * Stops init from running twice; release clears it so a later init builds a fresh logger.
	 */
	private boolean initialized = false;

	private boolean enabled = false;
	private Context context;
	private AppEventsLogger logger;

	public FacebookLogger() {
		// Logging is off below ICE_CREAM_SANDWICH_MR1 or when the SDK cannot be loaded, and
		// nothing else assigns this flag, so the decision holds for the object's lifetime.
		enabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && isSdkAvailable();

	}

	private boolean isSdkAvailable() {
		try {
			// Touching the class literal makes the runtime resolve FacebookSdk; if the library is
			// not packaged, NoClassDefFoundError is caught below and the app keeps running without
			// Facebook logging.
			FacebookSdk.class.getName();
			return true;
		}
		catch (NoClassDefFoundError e) {
			return false;
		}
	}

	public void init(Context context) {
		if (enabled && !initialized) {
			// The context is kept as passed, and release does not clear it.
			this.context = context;
			initialized = true;
			// sdkInitialize is called before activateApp and newLogger so the SDK is set up before
			// the app is activated and the logger is created.
			FacebookSdk.sdkInitialize(this.context);
			AppEventsLogger.activateApp(this.context);
			logger = AppEventsLogger.newLogger(this.context);
		}
	}

	public void release() {
		if (enabled && initialized) {
			// The log methods test logger != null rather than initialized, so nulling it here is
			// what turns them into no-ops.
			logger = null;
			initialized = false;
		}
	}

	private void logParams(Object... values){
		Logger.info("=======================================");
		// With debug off, only the separator line is written; with it on, logParams("a", 2.0)
		// writes "log Facebook Event: [a, 2.0, ]".
		if(Logger.isDebug()){
			StringBuffer log = new StringBuffer();

			for(Object o :values){
				log.append(String.valueOf(o) + ", ");
			}

			Logger.info("log Facebook Event: [" + log.toString() +"]");
		}
	}

	public void logEvent(String eventName) {
		if (enabled && logger != null) {
			logger.logEvent(eventName);
			logParams(eventName);
		}
	}

	public void logEventWithValue(String eventName, double valueToSum) {
		if (enabled && logger != null) {
			logger.logEvent(eventName, valueToSum);
			logParams(eventName, valueToSum);
		}
	}

	public void logEventWithParams(String eventName, Bundle params) {
		if (enabled && logger != null) {
			// Unlike its siblings, this method does not echo its arguments to the app log.
			logger.logEvent(eventName,params);
		}
	}

	public void logEventWithValueAndParams(String eventName, double valueToSum, Bundle params) {
		if (enabled && logger != null) {
			logger.logEvent(eventName, valueToSum,params);
			logParams(eventName, valueToSum, params);
		}
	}

	/**
	 * Log purchase event
	 *
	 * @param productId product id
	 * @param purchaseAmount amount in usd
	 */
	public void logPurchase(String productId,BigDecimal purchaseAmount) {
		if (enabled && logger != null) {
			Bundle params = new Bundle();
			params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID,productId);
			// The amount is always reported in US dollars, and the product id travels as the
			// content-id parameter.
			logger.logPurchase(purchaseAmount,Currency.getInstance("USD"), params);
			logParams(purchaseAmount,Currency.getInstance("USD"), params);
		}
	}

	public void logRegistration(Bundle params) {
		if (enabled && logger != null) {

			logger.logEvent(EVENT_NAME_UPGRADE,params);
			logParams(EVENT_NAME_UPGRADE,params);
		}
	}

	public void logSpentCredits(Bundle params,double coin) {
		if (enabled && logger != null) {
			// The coin amount is passed as the event's value to sum.
			logger.logEvent(EVENT_NAME_RADAR_TAP,coin,params);
			logParams(EVENT_NAME_RADAR_TAP,coin,params);
		}
	}

}
