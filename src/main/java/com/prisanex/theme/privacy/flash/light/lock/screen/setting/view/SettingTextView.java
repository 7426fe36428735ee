/*
 * A settings row variant that adds a text value beside the inherited icon and label, using its own
 * layout and setting the text through `setIconSelectText`.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.setting.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.prisanex.theme.privacy.flash.light.lock.screen.R;

public class SettingTextView extends SettingView {
    private TextView textView;

    public SettingTextView(Context context) {
        this(context, null);
    }

    public SettingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_setting_text_view, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Looked up after the base `init` has bound the shared views.
        textView = findViewById(R.id.icon_select);

    }

    public void setIconSelectText(String text) {
        textView.setText(text);
    }

}
