package com.jalmelor.lockscreen.util;

import android.app.KeyguardManager;
import android.content.Context;

import com.tormerio.app.framework.AppContext;

/**
 * Whether the system's own secure lock (pattern, PIN, password) is set, which the app asks the
 * user to turn off.
 */
public class LockScreenChecker {

    public static boolean isSystemLockerEnabled() {
        KeyguardManager keyguardManager = (KeyguardManager) AppContext.getContext()
                .getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager != null && keyguardManager.isKeyguardSecure();
    }
}
