/*
 * Builds a settings row with a SwitchCompat on top of SettingView. Its own layout is inflated
 * through the inflateLayout override. The icon, label and remind text from the SettingItem
 * attributes are bound once inflation finishes. Callers read or set the switch state, or take the
 * switch itself to attach listeners.
 */
package com.jalmelor.lockscreen.setting.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmelor.lockscreen.Attrs;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

public class SettingButtonView extends SettingView {
    private SwitchCompat switchButton;

    protected int iconResId2;
    protected String iconText2;
    protected String remindText2;

    public SettingButtonView(Context context) {
        this(context, null);
    }

    public SettingButtonView(Context context, AttributeSet attrs) {
        // The superclass constructor has already inflated this class's layout through the
        // override and read these attributes; this keeps its own copies.
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, Attrs.HorizontalBannerStyleable.SettingItem);
        // Indexes 0 to 2 hold the icon resource, the label text and the remind text. An icon value
        // of 0 means no icon.
        iconResId2 = a.getResourceId(0, 0);
        iconText2 = a.getString(1);
        remindText2 = a.getString(2);
        a.recycle();
    }

    @Override
    protected void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_setting_icon_view, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        switchButton = (SwitchCompat) findViewById(R.id.icon_enable);
        // clear the switch background on pre-Lollipop devices
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            switchButton.setBackgroundDrawable(null);
        }
        // These views are bound again after the superclass has bound the same ids, so the row
        // shows this class's copies of the attributes.
        iconTextView = (TextView) findViewById(R.id.icon_text);
        iconImageView = (ImageView) findViewById(R.id.icon_image);
        remindTextView = (TextView) findViewById(R.id.remind_text);
        dividerView = findViewById(R.id.bottom_divider);

        if (iconResId2 != 0) {
            setIconImage(iconResId2);
        }

        if (!TextUtils.isEmpty(iconText2)) {
            setIconText(iconText2);
        }

        // Remind text is shown only when it is not empty; otherwise its view keeps the layout's
        // visibility.
        if (!TextUtils.isEmpty(remindText2)) {
            showRemindText();
            setRemindText(remindText2);
        }
    }

    /**
     * Styles the row as a switch row with a pressable background.
     */
    public void initStyle() {
        // Uses the same drawable as initEntryStyle.
        setBackgroundResource(R.drawable.sidebar_button_background);
    }

    public SwitchCompat getButton() {
        return switchButton;
    }

    public void setIconButton(boolean enable) {
        // Setting the checked state in code also fires the switch's change listener when the state
        // actually changes.
        switchButton.setChecked(enable);
    }

    public boolean getIconButtonState() {
        return switchButton.isChecked();
    }

}
