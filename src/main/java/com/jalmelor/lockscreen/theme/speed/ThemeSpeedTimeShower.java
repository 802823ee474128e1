/*
 * Shows the date line and a row of weekday chips, with today's chip styled differently. Eight
 * TextViews are built in the constructor: six dim chips, one highlighted today chip, and an end
 * chip at index 7. Each updateTime gives the highlighted chip the short weekday name. If today's
 * slot changed, or the row is empty, it swaps the highlight into today's slot and rebuilds the
 * row. weekLayout is looked up before super.onFinishInflate so it is set before any base-class
 * work there.
 */
package com.jalmelor.lockscreen.theme.speed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalmelor.lockscreen.theme.TimeShower;
import com.jalmelor.lockscreen.util.DisplayUtils;
import com.tormerio.commons.log.Logger;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ThemeSpeedTimeShower extends TimeShower {

    private LinearLayout weekLayout;
    /**
     * Slots 0 to 6 stand for Sunday to Saturday (DAY_OF_WEEK - 1); slot 7 is an end cap.
     * todayIndex is the slot that currently holds the highlighted chip.
     */
    private TextView[] dayViews;

    private int todayIndex = 0;

    public ThemeSpeedTimeShower(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDayViews();
    }

    public ThemeSpeedTimeShower(Context context) {
        this(context, null);
    }

    private void initDayViews() {
        dayViews = new TextView[8];
        TextView textView;
        // The dim chips get no text in this class.
        for (int i = 0; i < 6; i++) {
            textView = new TextView(getContext());
            textView.setTextSize(10);
            textView.setAlpha(0.5f);
            textView.setBackgroundResource(R.drawable.theme_speed_week_others);
            dayViews[i] = textView;
        }

        textView = new TextView(getContext());
        textView.setTextColor(0xff000000);
        textView.setTextSize(10);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundResource(R.drawable.theme_speed_week_today);
        // The highlight starts in slot 6; updateTime moves it to the real day.
        todayIndex = 6;
        dayViews[todayIndex] = textView;

        textView = new TextView(getContext());
        textView.setTextSize(10);
        textView.setAlpha(0.5f);
        textView.setBackgroundResource(R.drawable.theme_speed_week_others_right);
        dayViews[7] = textView;
    }

    @Override
    protected void onFinishInflate() {
        weekLayout = (LinearLayout) findViewById(R.id.week_layout);
        super.onFinishInflate();
    }


    @Override
    public void updateTime() {
        super.updateTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so currentDay is 0 to 6, e.g.
        // Wednesday gives 3.
        int currentDay = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
        // E.g. "Wed, Mar 05" in an English locale.
        simpleDateFormat.applyPattern("EEE, LLL dd");
        dateView.setText(simpleDateFormat.format(calendar.getTime()));
        simpleDateFormat.applyPattern("EEE");
        // The text is set on the highlighted chip before any swap, and the swap moves that same
        // object, so the text travels with it.
        dayViews[todayIndex].setText(simpleDateFormat.format(calendar.getTime()).toUpperCase());

        // Trace: with todayIndex 6 and currentDay 3, the highlighted chip moves to slot 3 and the
        // dim chip from slot 3 moves to slot 6. An empty row forces the first layout even when
        // today is already slot 6.
        if (todayIndex != currentDay || weekLayout.getChildCount() == 0) {
            TextView temp = dayViews[todayIndex];
            dayViews[todayIndex] = dayViews[currentDay];
            dayViews[currentDay] = temp;
            todayIndex = currentDay;
            Logger.e("Theme dayOfWeek == " + dayViews[currentDay].getTag() + "  today == " + dayViews[todayIndex].getTag());
            relayoutWeekViews();
        }
    }

    private void relayoutWeekViews() {
        weekLayout.removeAllViews();

        // A 2dp negative left margin makes each chip overlap the one before it.
        int delta = DisplayUtils.dpToPx(getContext(), 2);

        LinearLayout.LayoutParams layoutParams;
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // This one params object is shared by every dim chip except slot 0.
        layoutParams.setMargins(-delta, 0, 0, 0);

        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < 7; i++) {
            if (i != todayIndex) {
                // Slot 0 gets fresh params with no negative margin, so the row starts flush.
                if (i == 0) {
                    LinearLayout.LayoutParams firstParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    weekLayout.addView(dayViews[i], firstParams);
                } else {
                    weekLayout.addView(dayViews[i], layoutParams);
                }
            } else {
                // The today chip overlaps its neighbour unless it is first, and it takes the date
                // line's typeface.
                if (i > 0) {
                    layoutParams1.setMargins(-delta, 0, 0, 0);
                }
                dayViews[i].setTypeface(dateView.getTypeface());
                weekLayout.addView(dayViews[i], layoutParams1);
            }

        }

        // A weight of 1 lets the end chip fill the rest of the row.
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
        layoutParams.setMargins(-delta, 0, 0, 0);
        weekLayout.addView(dayViews[7], layoutParams);
    }

}
