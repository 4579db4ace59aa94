/*
 * Fills in every abstract hook of FilterableContentFragment with no behaviour: the callback, UI,
 * data and display overrides are empty and hasUnfilteredData reports false.
 */
package com.telvetra.personalphotos.ui.fragments.main.quicklinks;

import android.app.Activity;
import android.view.View;

import com.telvetra.personalphotos.ui.fragments.main.FilterableContentFragment;

public class ViewAllEventsFragment extends FilterableContentFragment {

    public ViewAllEventsFragment() {
        super();
    }

    @Override
    protected void assignCallback(Activity activity) {

    }

    @Override
    protected int getLayoutId() {
        // Resource ids are never 0, so this fragment names no layout of its own.
        return 0;
    }

    @Override
    public boolean hasUnfilteredData() {
        return false;
    }

    @Override
    public void setFilteredData() {

    }

    @Override
    public void setUnfilteredData() {

    }

    @Override
    protected void setUpFragmentUI(View view) {

    }

    @Override
    public void showList() {

    }

    @Override
    public void showProgress() {

    }

    @Override
    public void updateData() {

    }
}
