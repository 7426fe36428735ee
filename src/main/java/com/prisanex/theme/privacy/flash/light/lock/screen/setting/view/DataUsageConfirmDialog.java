/*
 * Shows a dialog whose content is a fixed layout with an OK view and a turn-off view, each passing
 * its click to a listener the caller supplies. The listeners live in fields that are read only
 * when a click happens, so they can be set before or after the dialog is shown. If a listener is
 * unset, its view does nothing. Neither handler dismisses the dialog, so closing it is left to the
 * supplied listeners.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.setting.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.prisanex.theme.privacy.flash.light.lock.screen.R;

public final class DataUsageConfirmDialog extends AlertDialog {

    private View.OnClickListener okListener;
    private View.OnClickListener turnOffListener;

    public DataUsageConfirmDialog(Context context) {
        super(context);
    }

    public void setOkListener(View.OnClickListener okListener) {
        this.okListener = okListener;
    }

    public void setTurnOffListener(View.OnClickListener turnOffListener) {
        this.turnOffListener = turnOffListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is set in onCreate, so the views below exist only after the dialog is
        // first shown.
        setContentView(R.layout.layout_data_usage_confirm_dialog);
        findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(okListener !=null) {
                    okListener.onClick(v);
                }
            }
        });

        findViewById(R.id.tv_turn_off).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(turnOffListener !=null) {
                    turnOffListener.onClick(v);
                }
            }
        });
    }
}
