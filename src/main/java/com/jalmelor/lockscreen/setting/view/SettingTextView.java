/*
 * Builds a settings row with an extra text field for a selected value, using the same SettingItem
 * attributes as the other rows. Its layout comes from the inflateLayout override, which the
 * superclass constructor calls. onFinishInflate binds the shared views and the icon_select text,
 * then applies the icon, label and remind text read here.
 */
package com.jalmelor.lockscreen.setting.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmelor.lockscreen.Attrs;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

public class SettingTextView extends SettingView {
    private TextView selectText;

    protected int iconResId3;
    protected String iconText3;
    protected String remindText3;

    public SettingTextView(Context context) {
        this(context, null);
    }

    public SettingTextView(Context context, AttributeSet attrs) {
        // The superclass constructor inflates this class's layout through the override.
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, Attrs.HorizontalBannerStyleable.SettingItem);
        // Index 0 is the icon resource, 1 the label and 2 the remind text. A missing icon reads as
        // 0 and is skipped.
        iconResId3 = a.getResourceId(0, 0);
        iconText3 = a.getString(1);
        remindText3 = a.getString(2);
        a.recycle();
    }

    @Override
    protected void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_setting_text_view, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        selectText = (TextView) findViewById(R.id.icon_select);
        iconTextView = (TextView) findViewById(R.id.icon_text);
        iconImageView = (ImageView) findViewById(R.id.icon_image);
        remindTextView = (TextView) findViewById(R.id.remind_text);
        dividerView = findViewById(R.id.bottom_divider);

        if (iconResId3 != 0) {
            setIconImage(iconResId3);
        }

        if (!TextUtils.isEmpty(iconText3)) {
            setIconText(iconText3);
        }

        if (!TextUtils.isEmpty(remindText3)) {
            showRemindText();
            setRemindText(remindText3);
        }
    }

    /**
     * Needs the view to be inflated first, since selectText is looked up in onFinishInflate.
     */
    public void setIconSelectText(String string) {
        selectText.setText(string);
    }

}
