package com.jalmelor.lockscreen.util;

import android.app.KeyguardManager;
import android.content.Context;

import com.tormerio.app.framework.AppContext;

/**
 * Tells whether the system's own lock screen is set up.
 */
public class LockScreenChecker {

    /**
     * True when the system keyguard is secured (PIN, pattern or password).
     */
    public static boolean isSystemLockerEnabled() {
        KeyguardManager keyguardManager = (KeyguardManager) AppContext.getContext().getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager != null && keyguardManager.isKeyguardSecure();
    }
}
