package com.jalmelor.lockscreen.setting;

/**
 * One intruder selfie in the album: its image URL ("file://" + path).
 */
public class SelfieItem {

    private final String url;

    public SelfieItem(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
