package com.jalmelor.lockscreen.lockscreen.weather;

import com.tormerio.app.framework.activity.HSActivity;

/**
 * Base of the app's toolbar screens: an AppCompat activity that reports its session.
 */
public class BaseActivity extends HSActivity {
}
