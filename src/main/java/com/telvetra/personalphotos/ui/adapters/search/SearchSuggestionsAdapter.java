/*
 * Lists search suggestions for a typed query. Each row shows the suggestion's label, with the
 * first match of the query drawn in a dark color and a semi-bold typeface, and an icon for the
 * suggestion's category. A tap hands the suggestion's event id, person id and label to the
 * SearchFragment's suggestions listener.
 */
package com.telvetra.personalphotos.ui.adapters.search;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvetra.personalphotos.R;
import com.telvetra.personalphotos.data.db.model.Suggestions;
import com.telvetra.personalphotos.ui.adapters.holders.SuggestionHolder;
import com.telvetra.personalphotos.ui.adapters.holders.SuggestionItemHolder;
import com.telvetra.personalphotos.ui.custom.CustomTypefaceSpan;
import com.telvetra.personalphotos.ui.fragments.search.SearchFragment;
import com.telvetra.personalphotos.ui.utils.CustomTypefaceManager;
import com.telvetra.personalphotos.ui.utils.DrawableUtils;

import java.util.List;

public class SearchSuggestionsAdapter extends RecyclerView.Adapter<SuggestionHolder> {

    Context mContext;
    List<Suggestions> recents;
    private LayoutInflater inflater;
    SearchFragment.SuggestionsClickListener recentsClickListnener;
    String query;

    public SearchSuggestionsAdapter(Context ctx, List<Suggestions> recents, String query, SearchFragment.SuggestionsClickListener recentsClickListnener) {
        this.inflater = LayoutInflater.from(ctx);
        this.mContext = ctx;
        this.recents = recents;
        this.recentsClickListnener = recentsClickListnener;
        this.query = query;
    }

    @Override
    public int getItemCount() {
        return recents.size();
    }

    @Override
    public void onBindViewHolder(SuggestionHolder holder, int position) {
        // The cast holds because onCreateViewHolder always returns a SuggestionItemHolder.
        SuggestionItemHolder suggestionItemHolder = (SuggestionItemHolder) holder;
        Suggestions suggestion = recents.get(position);

        // A new listener on each bind captures this suggestion's ids.
        suggestionItemHolder.parent.setOnClickListener(new clickListener(suggestion.getEventId(), suggestion.getPersonId()));
        // The label stored here is what the click listener reads back as the query string.
        suggestionItemHolder.parent.setTag(suggestion.getLabel());
        setText(suggestionItemHolder.text, suggestion.getLabel());
        Drawable d = ContextCompat.getDrawable(mContext, DrawableUtils.getCategorySearchIconId(suggestion.getCategoryId()));
        suggestionItemHolder.image.setImageDrawable(d);
    }

    @Override
    public SuggestionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.recyclerview_suggest_searches, parent, false);
        return new SuggestionItemHolder(view);
    }

    /**
     * With a null query the method returns before setting anything, so the TextView keeps whatever
     * text it already had. Otherwise only the first case-insensitive occurrence is highlighted;
     * for example, the query "be" in "Beach" gives idx 0, and both spans cover "Be".
     */
    private void setText(TextView textView, String text) {
        if (query == null)
            return;

        SpannableStringBuilder ss = new SpannableStringBuilder(text);
        ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor("#172434")); //color span
        CustomTypefaceSpan customTypefaceSpan = new CustomTypefaceSpan(CustomTypefaceManager.getInstance(mContext).getTypeface(CustomTypefaceManager.TYPEFACE_SEMI_BOLD));
        // An empty query matches at index 0, which gives zero-length spans.
        int idx = text.toLowerCase().toLowerCase().indexOf(query.toLowerCase());
        if (idx != -1) {
            // INCLUSIVE_INCLUSIVE makes the spans grow if text is later inserted at either edge of
            // the match.
            ss.setSpan(fcs, idx, idx + query.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            ss.setSpan(customTypefaceSpan, idx, idx + query.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }

        textView.setText(ss);
    }


    /**
     * Holds the ids of the row it was created for and hands them, together with the label stored
     * in the view's tag, to the fragment's listener.
     */
    private class clickListener implements View.OnClickListener {
        long eventId = -1;
        private long personId;

        public clickListener(long eventId, long personId) {
            this.eventId = eventId;
            this.personId = personId;
        }

        @Override
        public void onClick(View view) {
            recentsClickListnener.onSuggestionClicked(eventId, personId, (String) view.getTag(), false);
        }
    }
}
