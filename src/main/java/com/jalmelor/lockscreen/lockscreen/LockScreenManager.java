/*
 * Holds one process-wide manager that owns at most one LockScreenDelegate and forwards lock screen
 * calls to it. While no delegate exists, every forwarding call does nothing, and isShowing and
 * isVisible return false. init must run first, or getInstance returns null. startDelegate creates
 * the delegate, and stopDelegate releases it and drops it. applyFlag and applyFlags pack booleans
 * into the int bit mask that applyState passes on.
 */
package com.jalmelor.lockscreen.lockscreen;

import android.content.Context;

import com.jalmelor.lockscreen.SystemSettingManager;

public class LockScreenManager implements SystemSettingManager.BrightnessListener{

    private static LockScreenManager instance;
    private LockScreenDelegate delegate;
    private Context context;

    /**
     * Only the first call creates the instance; a later call with another context is ignored.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new LockScreenManager(context);
        }
    }

    public static LockScreenManager getInstance() {
        return instance;
    }

    private LockScreenManager(Context context) {
        this.context = context;
    }

    /**
     * Synchronized with stopDelegate so a start and a stop cannot interleave. A repeated start
     * keeps the existing delegate instead of making a second one.
     */
    public synchronized void startDelegate() {
        if (delegate == null) {
            delegate = new LockScreenDelegate(context);
        }
    }

    public synchronized void stopDelegate() {
        if (delegate != null) {
            delegate.release();
            delegate = null;
        }
    }

    @Override
    public void onBrightnessChanged(float brightness) {
        // The field is read once into a local so a concurrent stopDelegate cannot null it between
        // the check and the call.
        LockScreenDelegate current = delegate;
        if (current != null) {
            current.onBrightnessChanged(brightness);
        }
    }

    public void dismiss() {
        if (delegate != null) {
            delegate.dismiss();
        }
    }

    public void applyFlag(boolean flag) {
        applyState((flag ? 1 : 0));
    }

    public void applyFlags(boolean flag1, boolean flag2) {
        // Bit 1 is flag1 and bit 2 is flag2; for example, true and false give 1|0 = 1, and true
        // and true give 1|2 = 3.
        applyState((flag1 ? 1 : 0) | (flag2 ? 2 : 0));
    }

    public void applyState(int state) {
        if (delegate != null) {
            delegate.applyState(state);
        }
    }

    public void refresh() {
        if (delegate != null) {
            delegate.refresh();
        }
    }

    public boolean isShowing() {
        return delegate == null ? false : delegate.isShowing();
    }

    public boolean isVisible() {
        return delegate == null ? false : delegate.isVisible();
    }

}
