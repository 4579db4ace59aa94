/*
 * Toolbar action view for the content filter menu item. It shows a plain filter icon, or a square
 * with the number of chosen sources and types when any filter is active. onCreateActionView
 * inflates the view and caches its two child views; onFilterChanged recomputes the count and
 * redraws only once those views exist. Tapping the view toggles the activity's drawer.
 */
package com.telvetra.personalphotos.ui.widgets;

import android.graphics.drawable.Drawable;
import android.support.v4.view.ActionProvider;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvetra.personalphotos.R;
import com.telvetra.personalphotos.ui.activities.main.MainActivity;
import com.telvetra.personalphotos.ui.fragments.main.ContentFiltersFragment;
import com.telvetra.personalphotos.ui.model.ContentFilterHolder;

public class FilterDrawerMenuItem extends ActionProvider implements ContentFiltersFragment.ContentFilterCallback {
    private MainActivity mActivity;
    /**
     * The count is kept even before the view exists, but it is drawn only on the next filter
     * change after the view is created.
     */
    private int activeFilterCount = 0;
    private ImageView iconImageView;
    private TextView filterCountTextView;
    private Drawable filterSquare;
    private Drawable filterIcon;

    public FilterDrawerMenuItem(MainActivity activity) {
        super(activity);
        mActivity = activity;
        filterIcon = activity.getResources().getDrawable(R.drawable.ic_filter);
        filterSquare = activity.getResources().getDrawable(R.drawable.filter_enabled_bg_square);
    }

    private void updateIconAndText(){
        if (activeFilterCount > 0) {
            iconImageView.setImageDrawable(filterSquare);
            filterCountTextView.setText(Integer.toString(activeFilterCount));
            filterCountTextView.setVisibility(View.VISIBLE);
        } else {
            filterCountTextView.setVisibility(View.GONE);
            iconImageView.setImageDrawable(filterIcon);
        }
    }

    @Override
    public View onCreateActionView(MenuItem forItem) {
        // The default implementation calls the no-argument overload below, so both paths produce
        // the same view.
        return super.onCreateActionView(forItem);
    }

    @Override
    public View onCreateActionView() {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.content_filter_menu_item, null, false);
        iconImageView = (ImageView) view.findViewById(R.id.icon_image_view);
        filterCountTextView = (TextView) view.findViewById(R.id.filter_count_text);
        // The view always starts with the plain icon, so a count received before inflation is not
        // shown until the next onFilterChanged.
        iconImageView.setImageDrawable(filterIcon);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.toggleDrawerOpen();
            }
        });
        return view;
    }

    @Override
    public void onFilterChanged(ContentFilterHolder holder, boolean updateOnlyAppliedFilters) {
        // For example, 2 chosen sources and 1 chosen type show 3. The updateOnlyAppliedFilters
        // argument has no effect here.
        activeFilterCount = holder.getChosenSources().size() + holder.getChosenTypes().size();
        if (iconImageView != null && filterCountTextView != null) {
            updateIconAndText();
        }
    }
}
