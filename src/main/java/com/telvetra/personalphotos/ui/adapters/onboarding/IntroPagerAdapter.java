/*
 * Supplies four onboarding pages to a ViewPager. Each page uses the same layout and shows the
 * image, title and subtitle found at that page's index in three parallel resource arrays. The
 * inflated page view is also the key object the pager tracks, so adding, matching and removing a
 * page all act on that one view.
 */
package com.telvetra.personalphotos.ui.adapters.onboarding;

import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvetra.personalphotos.R;
import com.telvetra.personalphotos.ui.utils.CustomTypefaceManager;

public class IntroPagerAdapter extends PagerAdapter {

    /**
     * The three arrays are read by page position, so they must stay in the same order and hold at
     * least getCount() entries.
     */
    int[] titles = {R.string.tutorial_title_1, R.string.tutorial_title_2, R.string.tutorial_title_3, R.string.tutorial_title_4};
    int[] subtitles = {R.string.tutorial_subtitle_1, R.string.tutorial_subtitle_2,
            R.string.tutorial_subtitle_3, R.string.tutorial_subtitle_4};
    int[] images = {R.drawable.tutorial_1, R.drawable.tutorial_2, R.drawable.tutorial_3, R.drawable.tutorial_4};

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((ViewGroup) object);
    }

    @Override
    public
    int getCount() {
        // Fixed at four to match the arrays; any position past their length would throw in
        // instantiateItem.
        return 4;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        View layout = inflater.inflate(R.layout.tutorial_item, null);
        ((ImageView) (layout.findViewById(R.id.tutorial_image))).setImageResource(images[position]);
        TextView tv = (TextView) layout.findViewById(R.id.tutorial_title);
        tv.setText(titles[position]);
        // The title uses the manager's light typeface, while the subtitle below asks it for the
        // normal style.
        tv.setTypeface(CustomTypefaceManager.getInstance(tv.getContext()).getTypeface(CustomTypefaceManager.TYPEFACE_LIGHT));
        tv = (TextView) layout.findViewById(R.id.tutorial_subtitle);
        tv.setText(subtitles[position]);
        tv.setTypeface(CustomTypefaceManager.getInstance(tv.getContext()).getTypeface(Typeface.NORMAL));
        // The page is attached here and returned as its own key, and destroyItem later removes
        // this same view.
        container.addView(layout);
        return layout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
