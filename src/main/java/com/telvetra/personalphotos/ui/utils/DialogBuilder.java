/*
 * Builds a simple alert dialog fragment that shows one message with an alert icon, an "Alert"
 * title and an Ok button.
 */
package com.telvetra.personalphotos.ui.utils;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Utility class for creating different common dialogs
 */
public class DialogBuilder {
    public static class AlertDialog extends DialogFragment {
        public static final String KEY_MESSAGE = "KEY_MESSAGE";

        /**
         * The message is passed in the fragment arguments, so it is still there when the framework
         * recreates the fragment.
         */
        public static AlertDialog newInstance(String message) {
            AlertDialog alertDialog = new AlertDialog();
            Bundle b = new Bundle();
            b.putString(KEY_MESSAGE, message);
            alertDialog.setArguments(b);
            return alertDialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // A null listener on the positive button means Ok only dismisses the dialog.
            return new android.app.AlertDialog.Builder(getActivity())
                    .setMessage(getArguments().getString(KEY_MESSAGE))
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Alert")
                    .setPositiveButton("Ok", null)
                    .create();
        }
    }
}
