/*
 * Builds a confirmation dialog that turns the lock screen on. The positive button starts
 * LockService, saves the enabled flag, runs the caller's callback and sends an enable event. It
 * then either shows a confirmation message or opens the system screen for drawing over other apps.
 * Both buttons report their choice through ResultReporter. The dialog is only created, never
 * shown, so the caller must call show() on the returned value.
 */
package com.jalmelor.lockscreen.setting.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.Settings;
import android.widget.TextView;

import com.jalmelor.lockscreen.LockService;
import com.jalmelor.lockscreen.util.LockScreenPrefs;
import com.jalmelor.lockscreen.util.ResultReporter;
import com.jalmelor.lockscreen.util.SystemUtils;
import com.jalmelor.lockscreen.view.MessageDialog;
import com.tormerio.app.framework.AppContext;
import com.tormerio.commons.event.EventManager;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

public class LockerEnableDialog {

    public static Dialog showEnableDialogWithToast(final Context context, final Runnable runnable,
                                                   final boolean showToast) {

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context, R.style.AlertDialogEnableLockerTheme);
        builder.setMessage(context.getString(R.string.welcome_enable_locker_btn));
        builder.setPositiveButton(context.getString(R.string.locker_enable_positive), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppContext.getContext().startService(LockService.getStartIntent());
                LockScreenPrefs.setScreenLockerEnable(true);
                // The callback runs after the flag is saved, so it already sees the locker as
                // enabled; a null callback is skipped.
                if (runnable != null) {
                    runnable.run();
                }
                EventManager.sendEvent("EVENT_LOCKER_ENABLED");

                // If overlay permission is already granted, the flow ends with an optional
                // message; otherwise the permission screen for this package opens and no message
                // is shown.
                if (SystemUtils.hasOverlayPermission()) {
                    if (showToast) MessageDialog.create(context, context.getString(R.string.setting_locker_enable)).show();
                } else {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + context.getPackageName()));
                    // An Activity context starts the screen for a result with request code 101;
                    // any other context starts it plainly.
                    if (context instanceof Activity) {
                        try {
                            ((Activity) context).startActivityForResult(intent, 101);
                        } catch (ActivityNotFoundException ignored) {
                            // If nothing can handle the permission intent, the click ends here and
                            // the result below is not reported, although the service, flag,
                            // callback and event have already taken effect.
                            return;
                        }
                    } else {
                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException ignored) {
                            return;
                        }
                    }
                }

                ResultReporter.report(553, "Enable", true);
            }
        });
        builder.setNegativeButton(context.getString(R.string.locker_enable_negative), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ResultReporter.report(553, "Not now", true);
            }
        });

        final android.support.v7.app.AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The message view and buttons are looked up in the show listener, once the
                // dialog's content has been built.
                TextView diaText = (TextView) dialog.findViewById(android.R.id.message);
                diaText.setTypeface(Typeface.create("sans-serif-medium",
                        Typeface.NORMAL));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#3f3f3f"));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(null, Typeface.BOLD);
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(null, Typeface.BOLD);
            }
        });

        return dialog;
    }

    /**
     * Reports under code 552 that the dialog is being offered, then builds it with the
     * confirmation message enabled.
     */
    public static Dialog showEnableDialog(final Context context, final Runnable runnable) {
        ResultReporter.report(552, "", true);
        return showEnableDialogWithToast(context, runnable, true);
    }
}
