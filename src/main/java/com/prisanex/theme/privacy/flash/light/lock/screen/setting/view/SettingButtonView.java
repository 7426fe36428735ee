/*
 * A settings row variant that adds a `SwitchCompat` to the icon, label and reminder handling
 * inherited from `SettingView`. It swaps in its own layout, reads the switch after inflation, and
 * exposes the switch's checked state.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.setting.view;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.prisanex.theme.privacy.flash.light.lock.screen.R;

public class SettingButtonView extends SettingView {
    private SwitchCompat switchButton;

    public SwitchCompat getButton() {
        return switchButton;
    }

    public SettingButtonView(Context context) {
        this(context, null);
    }

    public SettingButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_setting_icon_view, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        switchButton = findViewById(R.id.icon_enable);
        // Below Lollipop, the switch's background drawable is removed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            switchButton.setBackgroundDrawable(null);
        }
    }

    public void setIconButton(boolean checked) {
        switchButton.setChecked(checked);
    }

    public boolean getIconButtonState() {
        return switchButton.isChecked();
    }
}
