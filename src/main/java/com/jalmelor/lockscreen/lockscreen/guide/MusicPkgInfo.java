/*
 * Holds one package's music control setting, read from a config map. "PackageName" becomes the
 * package name, and the numeric "ControlType" picks a MusicControlFrame.ControlMode, with unknown
 * numbers falling back to AUDIO_MANAGER_MEDIA_KEY. A key that is absent leaves its field null.
 */
package com.jalmelor.lockscreen.lockscreen.guide;

import com.jalmelor.lockscreen.lockscreen.view.MusicControlFrame;

import java.util.Map;

public class MusicPkgInfo {
    public String packageName;
    //0--AUDIO_MANAGER_MEDIA_KEY 1--MEDIA_BUTTON_WITH_PACKAGE_NAME 2--NOTIFICATION_PENDING_INTENT
    public MusicControlFrame.ControlMode controlType;

    public MusicPkgInfo(Map<String, Object> info) {
        if (info.containsKey("PackageName")) {
            packageName = String.valueOf(info.get("PackageName"));
        }
        if (info.containsKey("ControlType")) {
            // The value's string form must parse as an integer; otherwise Integer.valueOf throws
            // NumberFormatException out of the constructor.
            switch (Integer.valueOf(info.get("ControlType").toString())) {
                case 0:
                    controlType = MusicControlFrame.ControlMode.AUDIO_MANAGER_MEDIA_KEY;
                    break;

                case 1:
                    controlType = MusicControlFrame.ControlMode.MEDIA_BUTTON_WITH_PACKAGE_NAME;
                    break;

                case 2:
                    controlType = MusicControlFrame.ControlMode.NOTIFICATION_PENDING_INTENT;
                    break;

                default:
                    // 其他值不合法
                    controlType = MusicControlFrame.ControlMode.AUDIO_MANAGER_MEDIA_KEY;
                    break;
            }
        }
    }

    @Override
    public String toString() {
        return "MusicPkgInfo{" +
                "packageName='" + packageName + '\'' +
                ", type=" + controlType +
                '}';
    }
}
