/*
 * Shows an indeterminate progress dialog with the resource-extraction wait message that the user
 * cannot dismiss.
 */
package com.renrolin.javaengine;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class ProgressDialogFragment extends DialogFragment {

    public static ProgressDialogFragment newInstance() {
        return new ProgressDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(requireActivity());
        dialog.setMessage(requireActivity().getString(R.string.wait_extracting_resources));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        // DialogFragment applies its own cancelable flag to the dialog it shows, so both flags
        // must be false.
        setCancelable(false);

        return dialog;
    }
}
