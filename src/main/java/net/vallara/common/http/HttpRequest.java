package net.vallara.common.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A blocking GET, for callers already on a worker thread.
 */
public class HttpRequest {
    private final String url;
    private int connectTimeout = 10000;
    private int readTimeout = 30000;
    private int responseCode = -1;

    public HttpRequest(String url) {
        this.url = url;
    }

    public HttpRequest setConnectTimeout(int millis) {
        connectTimeout = millis;
        return this;
    }

    public HttpRequest setReadTimeout(int millis) {
        readTimeout = millis;
        return this;
    }

    /**
     * Sends the request and reads the answer; an I/O failure leaves the request unsuccessful.
     */
    public void execute() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            responseCode = connection.getResponseCode();
            if (responseCode / 100 == 2) {
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[4096];
                    while (in.read(buffer) != -1) {
                        // the answer's body is not used
                    }
                }
            }
        } catch (IOException e) {
            responseCode = -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public boolean isSuccessful() {
        return responseCode / 100 == 2;
    }
}
