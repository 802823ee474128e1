package com.jalmelor.lockscreen.feedback;

import android.text.TextUtils;

import com.tormerio.commons.config.ConfigManager;
import com.tormerio.commons.log.Logger;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Posts the feedback form, as a JSON object of its fields, to the report server named in the
 * config at Application/Feedback/Url.
 */
public class FeedbackManager {

    private static String serverUrl;

    public static void init() {
        serverUrl = ConfigManager.getString("", "Application", "Feedback", "Url");
    }

    /**
     * Sends on a background thread; a failure is only logged.
     */
    public static void sendFeedback(HashMap<String, String> feedback) {
        if (TextUtils.isEmpty(serverUrl)) {
            Logger.warn("Feedback", "no feedback server configured");
            return;
        }
        final String url = serverUrl;
        final String body = new JSONObject(feedback).toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                post(url, body);
            }
        }).start();
    }

    private static void post(String url, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            Logger.debug("Feedback", "sent, response " + connection.getResponseCode());
        } catch (IOException e) {
            Logger.error("Feedback", "send failed: " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
