/*
 * Fills the hour and minute views with the current time, choosing a 12-hour or 24-hour hour field
 * from the device setting.
 */
package com.jalmelor.lockscreen.theme.word;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;

import com.jalmelor.lockscreen.theme.TimeShower;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ThemeWordTimeShower extends TimeShower {


	public ThemeWordTimeShower(Context context) {
		this(context, null);
	}

	public ThemeWordTimeShower(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void updateTime() {
		super.updateTime();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		SimpleDateFormat sdf = new SimpleDateFormat();
		
		if (DateFormat.is24HourFormat(getContext()))
			sdf.applyPattern("HH");
		else 
			sdf.applyPattern("hh");
		// The two-digit hour is passed through TextUtil.normalize and uppercased before it is set.
		setTextSafely(hourView, TextUtil.normalize(sdf.format(c.getTime())).toUpperCase());
		
		sdf.applyPattern("mm");
		// Any space in the normalized minute text becomes a line break, so minute text made of
		// several words is shown on separate lines.
		setTextSafely(minuteView, TextUtil.normalize(sdf.format(c.getTime())).toUpperCase().replace(" ", System.getProperty("line.separator"))) ;
	}
}
