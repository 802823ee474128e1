/*
 * Detects a home-key press by listening for the close-system-dialogs broadcast whose "reason"
 * extra is "homekey", then latches a flag. SessionManager starts it when the first activity starts
 * and reads the flag right after stopping it.
 */
package net.vallara.common.session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class HomeKeyMonitor
{
	private Context context;
	private BroadcastReceiver receiver;
	private IntentFilter intentFilter;
	private boolean homeKeyPressed;

	public HomeKeyMonitor(Context context)
	{
		this.context = context;
		this.intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
	}

	public void startMonitoring()
	{
		// Reset on every start, so a press seen in an earlier foreground period does not count.
		homeKeyPressed = false;
		if (receiver == null) {
			receiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent)
				{
					if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
						String reason = intent.getStringExtra("reason");
						if (reason != null && reason.equals("homekey")) {
							homeKeyPressed = true;
						}
					}
				}
			};
		}
		context.getApplicationContext().registerReceiver(receiver, intentFilter);
	}

	public void stopMonitoring()
	{
		if (receiver != null) {
			try {
				// Throws IllegalArgumentException if the receiver is no longer registered. The
				// exception is caught so that stop always completes.
				context.getApplicationContext().unregisterReceiver(receiver);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			// Cleared so the next startMonitoring builds and registers a fresh receiver.
			receiver = null;
		}
	}

	/**
	 * The flag survives stopMonitoring, so it still answers after the receiver is gone.
	 */
	public boolean isHomeKeyPressed()
	{
		return this.homeKeyPressed;
	}
}
