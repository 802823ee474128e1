/*
 * Base settings row: a horizontal layout with an icon, a label, optional remind text and a bottom
 * divider. Its constructor calls the overridable inflateLayout to add the child views, then reads
 * the SettingItem attributes. onFinishInflate looks up the children by ids that every subclass
 * layout shares and applies those attributes. The setters below act on the looked-up views, so
 * inflation must finish before they are called.
 */
package com.jalmelor.lockscreen.setting.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalmelor.lockscreen.Attrs;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

public class SettingView extends LinearLayout {
    protected TextView iconTextView;
    protected ImageView iconImageView;
    protected TextView remindTextView;
    protected View dividerView;
    protected int iconResId;
    protected String iconText;
    protected String remindText;

    public SettingView(Context context) {
        this(context, null);
    }

    public SettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The subclass override runs here, before the subclass constructor body, and inflates the
        // subclass's layout in place of this one.
        inflateLayout();
        // Attribute indexes: 0 is the icon resource, 1 the label text and 2 the remind text.
        TypedArray a = context.obtainStyledAttributes(attrs, Attrs.HorizontalBannerStyleable.SettingItem);
        iconResId = a.getResourceId(0, 0);
        iconText = a.getString(1);
        remindText = a.getString(2);
        a.recycle();
    }

    protected void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_setting_fundamental_view, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        iconTextView = (TextView) findViewById(R.id.icon_text);
        iconImageView = (ImageView) findViewById(R.id.icon_image);
        remindTextView = (TextView) findViewById(R.id.remind_text);
        dividerView = findViewById(R.id.bottom_divider);

        // Zero means no icon attribute was given, so the layout's own image stays.
        if (iconResId != 0) {
            setIconImage(iconResId);
        }

        if (!TextUtils.isEmpty(iconText)) {
            setIconText(iconText);
        }

        if (!TextUtils.isEmpty(remindText)) {
            showRemindText();
            setRemindText(remindText);
        }
    }


    public void hideDivider() {
        dividerView.setVisibility(GONE);
    }

    /**
     * Null hides the remind line. Any other string, including an empty one, shows it.
     */
    public void setRemindText(String remind) {
        if (remind != null) {
            remindTextView.setVisibility(VISIBLE);
            remindTextView.setText(remind);
        } else {
            remindTextView.setVisibility(GONE);
        }
    }

    public void showRemindText() {
        remindTextView.setVisibility(VISIBLE);
    }

    /**
     * Takes a View visibility constant such as VISIBLE, INVISIBLE or GONE.
     */
    public void setRemindVisible(int visibility) {
        remindTextView.setVisibility(visibility);
    }

    public void setIconImage(int resId) {
        iconImageView.setImageResource(resId);
    }

    public void setIconText(String text) {
        iconTextView.setText(text);
    }

    /**
     * Styles the row as an entry that opens another screen: a pressable background.
     */
    public void initEntryStyle() {
        setBackgroundResource(R.drawable.sidebar_button_background);
    }

}
