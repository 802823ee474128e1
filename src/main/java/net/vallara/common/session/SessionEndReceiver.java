package net.vallara.common.session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Ends the session when the timeout alarm SessionManager set after the last activity stopped
 * goes off; an activity starting in between cancels the alarm.
 */
public class SessionEndReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (SessionUtils.ACTION_PENDING_SESSION_END.equals(intent.getAction())) {
            SessionManager.getInstance().endSession();
        }
    }
}
