package com.jalmelor.lockscreen.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import com.wallpaper.theme.privacy.camera.lock.screen.R;

/**
 * A one-message dialog with an OK button; from a context that is not a running activity the
 * message is shown as a toast instead.
 */
public class MessageDialog {

    private final Context context;
    private final String message;

    private MessageDialog(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    public static MessageDialog create(Context context, String message) {
        return new MessageDialog(context, message);
    }

    public void show() {
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            new AlertDialog.Builder(context)
                    .setMessage(message)
                    .setPositiveButton(R.string.message_dialog_ok, null)
                    .show();
        } else {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
