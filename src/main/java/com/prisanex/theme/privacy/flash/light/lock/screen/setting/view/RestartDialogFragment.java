package com.prisanex.theme.privacy.flash.light.lock.screen.setting.view;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.prisanex.theme.privacy.flash.light.lock.screen.R;

/**
 * Non-cancelable "restarting" notice shown while the app restarts itself.
 */
public class RestartDialogFragment extends DialogFragment {

    /**
     * Creates the fragment and shows it on the given manager.
     */
    public static RestartDialogFragment newInstance(FragmentManager fragmentManager) {
        RestartDialogFragment fragment = new RestartDialogFragment();
        fragment.setCancelable(false);
        fragment.show(fragmentManager, "RestartDialogFragment");
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity()).setMessage(R.string.gdpr_restarting).create();
    }
}
