package net.vallara.common.utils;

/**
 * An app version as stored by the session library: "versionCode|versionName|buildTag".
 */
public class VersionInfo {
    public int versionCode;
    public String versionName;
    public String buildTag;

    /**
     * Null for null or malformed text.
     */
    public static VersionInfo parse(String text) {
        if (text == null) {
            return null;
        }
        String[] parts = text.split("\\|", -1);
        if (parts.length != 3) {
            return null;
        }
        try {
            VersionInfo info = new VersionInfo();
            info.versionCode = Integer.parseInt(parts[0]);
            info.versionName = parts[1];
            info.buildTag = parts[2];
            return info;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return versionCode + "|" + versionName + "|" + buildTag;
    }
}
