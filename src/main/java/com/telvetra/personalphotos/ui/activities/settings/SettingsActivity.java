package com.telvetra.personalphotos.ui.activities.settings;

import android.os.Bundle;
import android.view.MenuItem;

import com.telvetra.personalphotos.ui.activities.BaseActivity;

/**
 * Shows the settings screen, {@link DevTools}, below the action bar.
 */
public class SettingsActivity extends BaseActivity {

    /**
     * Back on the action bar finishes this activity rather than navigating to a parent screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A theme without an action bar returns null here, so the up arrow is only set when there
        // is one.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // DevTools is a framework PreferenceFragment, so it goes through the framework manager.
        if (savedInstanceState == null) {
            // Only on first creation: after a recreate the fragment manager restores DevTools
            // itself, and replacing again would build a second copy.
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new DevTools())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
