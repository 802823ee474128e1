package com.jalmelor.lockscreen.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;

import com.jalmelor.lockscreen.theme.word.TextUtil;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThemeLayoutsTest {

    private static final String[] THEMES = {"defaulttheme", "flower", "goldenbridge", "industry", "owl",
            "packed", "polygon", "scenery", "snowmountain", "speed", "universal", "word"};

    /** The clock text a theme shows at this moment: digits, or words for the word theme. */
    private static String[] clock(String theme, boolean is24) {
        Date now = new Date();
        String hour = new SimpleDateFormat(is24 ? "HH" : "hh").format(now);
        String minute = new SimpleDateFormat("mm").format(now);
        if (theme.equals("word")) {
            hour = TextUtil.normalize(hour).toUpperCase();
            minute = TextUtil.normalize(minute).toUpperCase().replace(" ", System.getProperty("line.separator"));
        }
        return new String[]{hour, minute};
    }

    @Test
    public void eachThemeLayoutInflatesAndShowsTheTime() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        boolean is24 = DateFormat.is24HourFormat(activity);
        for (String name : THEMES) {
            int id = activity.getResources().getIdentifier("frame_theme_" + name, "layout", activity.getPackageName());
            assertNotEquals(name, 0, id);
            String[] before = clock(name, is24);
            BaseThemeLayout theme = (BaseThemeLayout) LayoutInflater.from(activity).inflate(id, null);
            theme.onThemeAdded();
            String[] after = clock(name, is24);
            TimeShower shower = (TimeShower) theme.findViewById(R.id.time_shower);
            List<String> shown = Arrays.asList(shower.hourView.getText().toString(), shower.minuteView.getText().toString());
            assertTrue(name + " shows " + shown, shown.equals(Arrays.asList(before)) || shown.equals(Arrays.asList(after)));
            assertTrue(name, shower.dateView.getText().length() > 0);
        }
    }

    @Test
    public void packingAgainRightAfterAnUnpackKeepsThePackedClockShown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaseThemeLayout packed = (BaseThemeLayout) LayoutInflater.from(activity).inflate(R.layout.frame_theme_packed, null);
        activity.setContentView(packed);
        packed.onThemeAdded();
        packed.onThemePacked();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // packed again while the 520 ms unpack animation still runs
        packed.onThemeUnpacked();
        packed.onThemePacked();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, packed.getVisibility());
    }
}
