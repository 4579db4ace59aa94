/*
 * Shows the upload progress panel as a cancelable dialog, pinned to the top-left of the window at
 * a vertical offset passed in through the arguments Bundle. newInstance stores the offset,
 * onCreate reads it back, and onCreateDialog inflates the layout, hands it to an
 * UploadStatusViewHelper and starts that helper so the panel follows upload progress. Tapping the
 * panel, touching outside it or cancelling ends the dialog. onDismiss and onCancel then stop the
 * helper and post an UploadStatusDismissedEvent on the default EventBus so other parts of the app
 * learn the panel has closed.
 */
package com.telvetra.personalphotos.ui.custom;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.telvetra.personalphotos.R;
import com.telvetra.personalphotos.ui.widgets.SyncProgressMenuItem;

import org.greenrobot.eventbus.EventBus;

public class UploadStatusDialogFragment extends DialogFragment {

    /**
     * Bundle key for the vertical window offset in pixels; onCreate reads it from the arguments,
     * so instances are expected to come from newInstance.
     */
    public static final String ARG_TRANSLATION_Y = "ARG_TRANSLATION_Y";
    private int translationYInPx;
    private UploadStatusViewHelper helper;
    /**
     * Set in onDismiss; the click handler checks it so a tap arriving after dismissal does not
     * call dismiss again.
     */
    private boolean isDismissed = false;


    public static UploadStatusDialogFragment newInstance(int translationYInPx) {
        UploadStatusDialogFragment fragment = new UploadStatusDialogFragment();
        Bundle arg = new Bundle();
        arg.putInt(ARG_TRANSLATION_Y, translationYInPx);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        helper.onFinishHelping();
        EventBus.getDefault().post(new SyncProgressMenuItem.UploadStatusDismissedEvent());
        super.onCancel(dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in a field because onCreateDialog runs later and copies it into the window's y
        // position.
        translationYInPx = getArguments().getInt(ARG_TRANSLATION_Y);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View internalLayout = inflater.inflate(R.layout.dialog_upload_status, null, false);

        helper = new UploadStatusViewHelper(internalLayout);
        internalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses only while the dialog is showing, not yet dismissed and the fragment
                // still attached to its activity.
                if (getDialog() != null && getDialog().isShowing() && !isDismissed && isAdded()) {
                    dismiss();
                }
            }
        });

        final Dialog mDialog = new AlertDialog.Builder(getActivity(), R.style.DialogExpandAnim)
                .setCancelable(true)
                .setOnDismissListener(this)
                .setView(internalLayout)
                .create();
        // With gravity TOP|LEFT, params.y is measured from the top edge, so a value of 120 places
        // the window 120 px below the top.
        final WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.dimAmount = 0.3f;
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);

        params.y = translationYInPx;
        mDialog.getWindow().setAttributes(params);
        mDialog.setOnDismissListener(this);
        mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Sizes the window to full width and a fixed height from resources once the dialog
                // is showing.
                mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, getResources()
                        .getDimensionPixelSize(R.dimen.upload_status_dialog_window_height));
            }
        });

        // Registers the helper for progress updates; onDismiss and onCancel unregister it again.
        helper.startHelping();
        return mDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Recorded before the helper stops so the click handler's check sees the dismissal.
        isDismissed = true;
        helper.onFinishHelping();
        EventBus.getDefault().post(new SyncProgressMenuItem.UploadStatusDismissedEvent());
        super.onDismiss(dialog);
    }
}
