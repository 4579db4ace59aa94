/*
 * Shows an inflated layout for the state where contact permission is missing and turns a click on
 * the whole view into a settings callback. Every constructor runs init, which inflates the layout
 * and installs the click handler, and the listener can be set at any time afterwards.
 */
package com.telvetra.personalphotos.ui.custom;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.telvetra.personalphotos.R;

public class NoContactPermissionView extends FrameLayout {

    private SettingsClickListener settingsClickListener;

    public NoContactPermissionView(@NonNull Context context) {
        super(context);

        init(context);
    }

    public NoContactPermissionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public NoContactPermissionView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(@NonNull Context context) {
        inflate(context, R.layout.layout_no_contact_permission, this);

        // The click listener is set on this root view, so clicks reach it only when no clickable
        // child view handles them first.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onSettingsClicked();
            }
        });
    }

    private void onSettingsClicked() {
        // Clicks that arrive before a listener is set, or after it is set to null, do nothing.
        if(settingsClickListener != null) {
            settingsClickListener.onSettingsClicked();
        }
    }

    public void setSettingsClickListener(SettingsClickListener settingsClickListener) {
        this.settingsClickListener = settingsClickListener;
    }

    /**
     * Implemented by the owner to react when the user taps the view, for example to open settings.
     */
    public interface SettingsClickListener {
        void onSettingsClicked();
    }
}
