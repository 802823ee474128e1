/*
 * Declares a callback for boolean-state and key-value change notifications.
 */
package com.jalmelor.lockscreen;

public class ListenerContainer {
	public interface Listener {
		void onStateChanged(boolean state, int ret);
		void onValueChanged(String key);
	}
}
