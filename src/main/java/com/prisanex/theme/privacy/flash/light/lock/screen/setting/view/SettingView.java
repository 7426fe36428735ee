/*
 * A settings row made of an optional icon, a label, an optional reminder text and a bottom
 * divider. The constructor inflates the layout and reads the three styled attributes; `init`
 * applies them once the children exist. Subclasses supply a different layout by overriding
 * `inflateLayout`, which the constructor calls before any subclass field is set.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.setting.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisanex.theme.privacy.flash.light.lock.screen.R;

public class SettingView extends LinearLayout {
    protected View iconLayout;
    protected ImageView iconImage;
    protected TextView iconText, remindText;
    protected int iconResId;
    protected String remindLabel, iconLabel;

    protected View bottomDivider;

    public SettingView(Context context) {
        this(context, null);
    }

    public SettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates before reading attributes so the children exist by the time `onFinishInflate`
        // calls `init`.
        inflateLayout();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SettingItem);
        // An icon id of 0 hides the icon layout.
        iconResId = typedArray.getResourceId(R.styleable.SettingItem_settingIcon, 0);
        // Absent string attributes come back null, which the `TextUtils.isEmpty` checks in `init`
        // treat as unset.
        iconLabel = typedArray.getString(R.styleable.SettingItem_settingLabel);
        remindLabel = typedArray.getString(R.styleable.SettingItem_settingRemind);
        typedArray.recycle();
    }

    protected void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_setting_fundamental_view, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    /**
     * Public, so calling it again re-binds the views and re-applies the stored attributes.
     */
    public void init() {
        iconLayout = findViewById(R.id.icon_layout);
        iconText = findViewById(R.id.icon_text);

        iconImage = findViewById(R.id.icon_image);
        remindText = findViewById(R.id.remind_text);
        bottomDivider = findViewById(R.id.bottom_divider);
        if (iconResId != 0) {
            iconLayout.setVisibility(View.VISIBLE);
            setIconImage(iconResId);
        } else {
            iconLayout.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(iconLabel)) {
            setIconText(iconLabel);
        }
        // Without a reminder attribute, the reminder's visibility is left as the layout defines
        // it.
        if (!TextUtils.isEmpty(remindLabel)) {
            setRemindVisible(View.VISIBLE);
            setRemindText(remindLabel);
        }
    }

    public void hideDivider() {
        bottomDivider.setVisibility(GONE);
    }

    /**
     * A null value hides the reminder; an empty string shows an empty reminder.
     */
    public void setRemindText(String text) {
        if (text != null) {
            remindText.setVisibility(View.VISIBLE);
            remindText.setText(text);
        } else {
            remindText.setVisibility(View.GONE);
        }

    }

    /**
     * Expects a `View` visibility constant such as `VISIBLE`, `INVISIBLE` or `GONE`.
     */
    public void setRemindVisible(int visible) {
        remindText.setVisibility(visible);
    }

    public void setIconImage(int resId) {
        iconImage.setImageResource(resId);
    }

    public void setIconText(String text) {
        iconText.setText(text);
    }
}
