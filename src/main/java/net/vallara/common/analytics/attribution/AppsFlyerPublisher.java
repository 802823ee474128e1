/*
 * Connects the AppsFlyer SDK to the app's analytics: startTracking starts the SDK with a
 * configured key, and init registers a conversion listener once on a process-wide singleton. When
 * install conversion data arrives, the listener logs a once-only event with click-to-install and
 * click-to-download duration buckets. It also saves the raw data as JSON in process preferences,
 * logs selected attribution fields and then logs several diagnostic events. getInstallInfo reads
 * that saved JSON back into an AttributionRecord.Data and parses organic status, age and gender
 * from it. startTracking and init first check that the SDK classes load, and they skip all SDK
 * calls when they don't.
 */
package net.vallara.common.analytics.attribution;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import com.tormerio.commons.config.ConfigManager;
import com.tormerio.commons.log.ProcessPreferences;
import com.tormerio.app.framework.AppContext;
import net.vallara.common.utils.DateUtils;
import com.tormerio.commons.log.Logger;
import net.vallara.common.analytics.AnalyticsReporter;

import org.json.JSONException;
import org.json.JSONObject;

class AppsFlyerPublisher {
	private static AppsFlyerPublisher instance;
	/**
	 * Each label has the form unit_lower-upper, with unit s, m or d (seconds, minutes, days). When
	 * a middle "uplimit" token is present, the third part is the upper bound: "m_60-uplimit-1440"
	 * covers 3600 to 86399 seconds but is reported as "m_60-uplimit".
	 */
	private static final String[] clickToInstallBuckets = new String[]{"s_0-10", "s_10-20", "s_20-30", "s_30-uplimit-60", "m_1-5",
		"m_5-10", "m_10-60", "m_60-uplimit-1440", "d_1-2", "d_2-uplimit-1000"};
	/**
	 * "s_downlimit-0" catches any negative duration, meaning the click time is later than the
	 * package's first install time; the last bucket's upper bound is Integer.MAX_VALUE seconds.
	 */
	private static final String[] clickToDownloadBuckets = new String[]{"s_downlimit-0", "s_0-5", "s_5-10", "s_10-15", "s_15-30",
		"s_30-60", "s_60-uplimit-2147483647"};

	private Context context;
	private boolean initialized = false;

	/**
	 * Only the context from the first call is kept, as its application context; context arguments
	 * on later calls are ignored.
	 */
	public static synchronized AppsFlyerPublisher getInstance(Context context) {
		if (instance == null) {
			instance = new AppsFlyerPublisher();
			instance.context = context.getApplicationContext();
		}
		return instance;
	}

	/**
	 * Referencing AppsFlyerLib.class forces the class to resolve, so a build without the library
	 * throws NoClassDefFoundError here, which becomes false.
	 */
	private static boolean isAppsFlyerAvailable() {
		boolean ret = false;
		try
		{
			AppsFlyerLib.class.getName();
			ret = true;
		} catch (NoClassDefFoundError ex) {
		}
		return ret;
	}
	
	/**
	 * Nothing starts while FlyerKey is empty; uninstall tracking is enabled with the push sender
	 * ID, only when one is configured, before tracking starts.
	 */
	public static void startTracking() {
		if (AppsFlyerPublisher.isAppsFlyerAvailable()) {
			String appsFlyerkey = ConfigManager.getString("", "libCommons", "Analytics", "FlyerKey");
			if (TextUtils.isEmpty(appsFlyerkey)) {
				Logger.warn("AcbDownloadTrackingMgr", "Flyer key Empty.");
			} else {
				String gcmSender = ConfigManager.getString("", "libFramework", "Push", "SenderID");
				if (!TextUtils.isEmpty(gcmSender)) {
					AppsFlyerLib.getInstance().enableUninstallTracking(gcmSender);
				}
				AppsFlyerLib.getInstance().startTracking(AppContext.getApplication(), appsFlyerkey);
				Logger.debug("AcbDownloadTrackingMgr", "Start Tracking");
			}
		}
	}
	
	public static void init(Context context) {
		if (isAppsFlyerAvailable()) {
			AppsFlyerPublisher.getInstance(context).registerConversionListener();
		}
	}
	
	/**
	 * The initialized flag makes repeated init calls register a single listener.
	 */
	private void registerConversionListener() {
		if (!initialized) {
			initialized = true;
		} else {
			return;
		}

		new Handler();
		AppsFlyerLib.getInstance().registerConversionListener(AppContext.getContext(), new AppsFlyerConversionListener() {

			@Override
			public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
				Logger.debug("AppsFlyerPublisher", "onInstallConversionDataLoaded" + conversionData.toString());
				// reportDeepLink writes the raw conversion JSON to preferences, and the diagnostic
				// block below reads it back, so this call must come first.
				reportClickEvent(conversionData);
				reportDeepLink(conversionData);

				// for log
				Map<String, String> logInfo = new HashMap<>();

				// The af_-prefixed key wins, and the unprefixed key is the fallback when it is
				// empty; the same rule applies to adset below.
				String adsetId = conversionData.get("af_adset_id");
				if (TextUtils.isEmpty(adsetId)) {
					adsetId = conversionData.get("adset_id");
				}
				if (!TextUtils.isEmpty(adsetId)) {
					logInfo.put("adset_id", adsetId);
				}

				String adset = conversionData.get("af_adset");
				if (TextUtils.isEmpty(adset)) {
					adset = conversionData.get("adset");
				}
				if (!TextUtils.isEmpty(adset)) {
					logInfo.put("adset", adset);
				}
				
				try {
					if (conversionData != null) {
						JSONObject json = new JSONObject(conversionData);
						String result = json.toString();
						logInfo.put("result", result);
					}
				} catch (Exception ignore) {
				}

				AnalyticsReporter.logEvent("APPSFLYER_CALLBACK_RESULT", logInfo);

				try
				{

					// This is the JSON that reportDeepLink saved a few lines above.
					String msg = ProcessPreferences.getDefault().getString("libAppFramework_AppsFlyerPublisher", null);
					Map<String, String> logparam = new HashMap<String, String>();
					logparam.put("sp", msg);
					AnalyticsReporter.logEvent("APPSFLYER_SP", logparam);

					AnalyticsReporter.logEvent("APPSFLYER_CALLBACK_RESULT\u20141", logInfo);

					String str1 = "adset\u2014\u2014\u2014\u2014{" + adset + "}";
					str1 += "--installmode--{" + conversionData.get("af_status") + "}";
					str1 += "--mediasource--{" + conversionData.get("media_source") + "}";

					logInfo = new HashMap<>();
					logInfo.put("result", str1);
					AnalyticsReporter.logEvent("APPSFLYER_EVENT", logInfo);

					// Rebuilds attribution from the saved preferences, so this event can be
					// compared with the values taken straight from the callback just above.
					AttributionRecord.Data info = getInstallInfo(context);

					String result = "adset\u2014\u2014\u2014\u2014{" + info.getAdset() + "}";

					result += "--installmode--{" + info.getOrganicType() + "}";

					result += "--mediasource--{" + info.getMediaSource() + "}";

					logInfo = new HashMap<>();
					logInfo.put("result", result);
					AnalyticsReporter.logEvent("APPSFLYER_EVENT_bydata", logInfo);
				}
				catch (Exception e)
				{
					// Any failure in the diagnostic logging is swallowed, so the notification and
					// config reload below still run.
					Log.e("apsflyer", "log exception");
				}


				// By this point the conversion JSON is already saved in preferences; ConfigManager
				// is reloaded last.
				AttributionRecord.notifyInstallInfoLoaded();
				ConfigManager.reload();
			}

			@Override
			public void onInstallConversionFailure(String errorMessage) {
				Logger.debug("onInstallConversionFailure", errorMessage);
				// Nothing is saved on failure, so getInstallInfo keeps returning the Data it gets
				// before any conversion JSON exists.
				AnalyticsReporter.logEvent("APPSFLYER_CALLBACK_RESULT", "FAIL");
			}

			@Override
			public void onAppOpenAttribution(Map<String, String> conversionData) {
				Logger.debug("onAppOpenAttribution", conversionData.toString());
			}

			@Override
			public void onAttributionFailure(String errorMessage) {
				Logger.debug("onAttributionFailure", errorMessage);
			}
		});
	}
	
	/**
	 * Sends "lib_1" once per install: the preference flag is set only after the event is sent. An
	 * early return for missing times or an unknown package leaves the flag unset, so a later
	 * callback can try again.
	 */
	private void reportClickEvent(Map<String, String> conversionData) {
		if (conversionData == null || conversionData.size() == 0) {
			return;
		}

		String clickTimeStr = conversionData.get("click_time");
		String installTimeStr = conversionData.get("install_time");
		Logger.debug("AppsFlyerPublisher", "ClickTime: " + clickTimeStr);
		Logger.debug("AppsFlyerPublisher", "InstallTime: " + installTimeStr);

		if (TextUtils.isEmpty(clickTimeStr) || TextUtils.isEmpty(installTimeStr)) {
			return;
		}
		// Both click_time and install_time are parsed with this millisecond-precision pattern.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

		ProcessPreferences prefs = ProcessPreferences.getDefault();

		if (prefs.getBoolean("HasReportAppsflyerClickEvent", false)) {
			return;
		}

		long firstInstallTime;
		try
		{
			// The device's own first install time goes through DateUtils.toUtc before it is
			// compared with the parsed click time.
			firstInstallTime = DateUtils.toUtc(AppContext.getContext().getPackageManager().getPackageInfo(AppContext
				.getContext().getPackageName(), 0).firstInstallTime);
			Logger.debug("AppsFlyerPublisher", "FirstInstallTime: " + dateFormat.format(firstInstallTime));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return;
		}
		Date clickTime = dateFormat.parse(clickTimeStr, new ParsePosition(0));
		Date installTime = dateFormat.parse(installTimeStr, new ParsePosition(0));

		// Durations are whole seconds, truncated toward zero: a click at 10:00:00.000 and an
		// install at 10:00:25.500 give 25, which falls in "s_20-30".
		long clickToInstallTime = (installTime.getTime() - clickTime.getTime()) / 1000;
		// This duration uses the package manager's first install time, not AppsFlyer's
		// install_time.
		long clickToDownloadTime = (firstInstallTime - clickTime.getTime()) / 1000;

		Map<String, Object> fields = new HashMap<>();
		fields.put("clicktoinstall", bucketize(clickToInstallTime, clickToInstallBuckets));
		fields.put("clicktodownloadtime", bucketize(clickToDownloadTime, clickToDownloadBuckets));

		AnalyticsReporter.logCustomEvent("lib_1", fields);
		prefs.putBoolean("HasReportAppsflyerClickEvent", true);
	}
	
	/**
	 * Walks the buckets in order and returns the first label whose range contains the value, with
	 * the lower bound inclusive and the upper bound exclusive. Bounds are scaled by 60 for m and
	 * 86400 for d, so 90 seconds misses every s bucket and matches "m_1-5" because 60 <= 90 < 300.
	 * Returns an empty string when nothing matches, such as a negative click-to-install time,
	 * since that list has no downlimit entry.
	 */
	private String bucketize(long timeInSeconds, String[] mapping) {
		for (String bucket : mapping) {
			String[] bits = bucket.split("_");
			String[] range = bits[1].split("-");
			if (range[0].equals("downlimit")) {
				if (timeInSeconds < 0) {
					return bucket;
				}
			} else {
				long lb = Long.valueOf(range[0]);
				long ub = Long.valueOf(range.length == 2 ? range[1] : range[2]);
				if ("s".equals(bits[0]) && timeInSeconds >= lb && timeInSeconds < ub) {
					return bits[0] + "_" + range[0] + "-" + range[1];
				}
				if ("m".equals(bits[0]) && timeInSeconds >= 60 * lb && timeInSeconds < 60 * ub) {
					return bits[0] + "_" + range[0] + "-" + range[1];
				}
				if ("d".equals(bits[0]) && timeInSeconds >= 60 * 60 * 24 * lb && timeInSeconds < 60 * 60 *
					24 * ub) {
					return bits[0] + "_" + range[0] + "-" + range[1];
				}
			}
		}
		return "";
	}
	
	/**
	 * Overwrites the saved conversion JSON on every non-empty callback, then logs only the
	 * non-empty attribution fields, with af_c_id taking priority over campaign_id; no event is
	 * sent when none are present.
	 */
	private void reportDeepLink(Map<String, String> conversionData) {
		if (conversionData == null || conversionData.size() == 0) {
			return;
		}
		ProcessPreferences prefs = ProcessPreferences.getDefault();
		JSONObject msgJson = new JSONObject(conversionData);
		prefs.putString("libAppFramework_AppsFlyerPublisher", msgJson.toString());
		Logger.debug("AppsFlyerPublisher", "Record message: " + msgJson.toString());

		Map<String, String> info = new HashMap<>();
		String attributionData = conversionData.get("af_status");
		if (!TextUtils.isEmpty(attributionData)) {
			info.put("af_status", attributionData);
		}
		attributionData = conversionData.get("media_source");
		if (!TextUtils.isEmpty(attributionData)) {
			info.put("media_source", attributionData);
		}

		attributionData = conversionData.get("af_c_id");
		if (TextUtils.isEmpty(attributionData)) {
			attributionData = conversionData.get("campaign_id");
		}

		if (!TextUtils.isEmpty(attributionData)) {
			info.put("campaign_id", attributionData);
		}

		attributionData = conversionData.get("campaign");
		if (!TextUtils.isEmpty(attributionData)) {
			info.put("campaign", attributionData);
		}

		attributionData = conversionData.get("agency");
		if (!TextUtils.isEmpty(attributionData)) {
			info.put("agency", attributionData);
		}

		attributionData = conversionData.get("af_siteid");
		if (!TextUtils.isEmpty(attributionData)) {
			info.put("af_siteid", attributionData);
		}

		attributionData = conversionData.get("af_channel");
		if (!TextUtils.isEmpty(attributionData)) {
			info.put("af_channel", attributionData);
		}

		if (info.size() > 0) {
			AnalyticsReporter.logEvent("AppsFlyerDeepLinkEvent", info);
		}
	}
	
	/**
	 * Builds a fresh Data from the last saved conversion JSON. Only when that JSON parses are
	 * fields filled and setDefault(false) called. Keys that are missing become empty strings
	 * through optString, and campaign, ad and adset IDs prefer their af_ variants.
	 */
	protected static AttributionRecord.Data getInstallInfo(Context context) {
		JSONObject msgJson = null;
		String msg = ProcessPreferences.getDefault().getString("libAppFramework_AppsFlyerPublisher", null);
		if (msg != null) {
			try {
				msgJson = new JSONObject(msg);
			} catch (JSONException ignore) {
			}
		}
		AttributionRecord.Data data = new AttributionRecord.Data();
		
		if (msgJson != null) {
			data.setOrganicType(parseOrganicType(msgJson.optString("af_status", "")));
			data.setMediaSource(msgJson.optString("media_source", ""));

			String temp = msgJson.optString("af_c_id", "");
			data.setCampaignId(TextUtils.isEmpty(temp) ? msgJson.optString("campaign_id", "") : temp);
			data.setCampaign(msgJson.optString("campaign", ""));
			data.setAgency(msgJson.optString("agency", ""));

			String adset = msgJson.optString("af_adset", "");
			if (TextUtils.isEmpty(adset)) {
				adset = msgJson.optString("adset", "");
			}
			data.setAge(parseAge(adset));
			data.setGender(parseGender(adset));

			temp = msgJson.optString("af_ad_id", "");
			data.setAdId(TextUtils.isEmpty(temp) ? msgJson.optString("ad_id", "") : temp);
			data.setAdset(adset);

			temp = msgJson.optString("af_adset_id", "");
			data.setAdsetId(TextUtils.isEmpty(temp) ? msgJson.optString("adset_id", "") : temp);

			data.setRawJson(msgJson);
			
			data.setDefault(false);
		}
		return data;
	}
	
	/**
	 * Returns the text between the first "[" and the first "]", but only when "[" is past index 0:
	 * "US [25-34 - F]" gives "25-34 - F", while "[25-34]" is returned unchanged; null becomes "".
	 */
	private static String stripBrackets(String s) {
		if (s == null) {
			return "";
		}

		final String start = "[";
		final String end = "]";

		int startIndex = s.indexOf(start);
		int endIndex = s.indexOf(end);

		if (startIndex > 0) {
			s = s.substring(startIndex + 1, endIndex);
		}
		return s;
	}
	
	/**
	 * Splits on " - " with its spaces, so a range such as "25-34" stays whole, and returns the
	 * first term that starts with a digit: "25-34 - F" gives "25-34"; otherwise "unknown".
	 */
	private static String parseAge(String adset) {
		String[] terms = stripBrackets(adset).split(" - ");
		for (String term : terms) {
			if (term.matches("[0-9]+.*")) {
				return term;
			}
		}
		return "unknown";
	}
	
	/**
	 * The first term that equals W or F, ignoring case, gives FEMALE, and M gives MALE; with
	 * "25-34 - F", the "25-34" term matches nothing and "F" gives FEMALE.
	 */
	private static AttributionRecord.Data.Gender parseGender(String adset) {
		String[] terms = stripBrackets(adset).split(" - ");
		for (String term : terms) {
			switch (term.toUpperCase()) {
				case "W":
				case "F":
					return AttributionRecord.Data.Gender.FEMALE;
				case "M":
					return AttributionRecord.Data.Gender.MALE;
			}
		}
		return AttributionRecord.Data.Gender.UNKNOWN;
	}
	
	/**
	 * Whole-string matches ignoring case; an absent af_status reaches here as "" and gives
	 * UNKNOWN.
	 */
	private static AttributionRecord.Data.OrganicType parseOrganicType(String afStatus) {
		if ("non-organic".equalsIgnoreCase(afStatus)) {
			return AttributionRecord.Data.OrganicType.NON_ORGANIC;
		} else if ("organic".equalsIgnoreCase(afStatus)) {
			return AttributionRecord.Data.OrganicType.ORGANIC;
		} else {
			return AttributionRecord.Data.OrganicType.UNKNOWN;
		}
	}
}
