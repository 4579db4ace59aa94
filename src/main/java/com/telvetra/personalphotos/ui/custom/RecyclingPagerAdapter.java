package com.telvetra.personalphotos.ui.custom;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link PagerAdapter} whose pages are plain views built by {@link #getView}. A destroyed page's
 * view is kept and handed back as the convertView of the next page, so only a few page views are
 * ever inflated.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

    /**
     * Views of destroyed pages waiting to be reused; the most recently destroyed is handed out
     * first.
     */
    private final List<View> scrapViews = new ArrayList<>();

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The reused view is taken out of the list, so no view is given to two pages at once.
        View convertView = scrapViews.isEmpty() ? null : scrapViews.remove(scrapViews.size() - 1);
        // getView must return a view with no parent, since it is added to the container directly.
        View view = getView(position, convertView, container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        // The view stays in the list until a later page takes it.
        scrapViews.add(view);
    }

    /**
     * instantiateItem returns the view itself as the page key, so identity is the match.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Returns the view of the page at position. convertView is a view of a destroyed page to reuse,
     * or null when a new one must be inflated.
     */
    public abstract View getView(int position, View convertView, ViewGroup container);
}
