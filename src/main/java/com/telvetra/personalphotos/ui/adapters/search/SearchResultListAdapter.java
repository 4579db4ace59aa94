/*
 * Binds populated search results to list rows that use the suggestion row layout, each row with a
 * title and a 60x60 center-cropped cover. One shared click listener reads the result stored in the
 * row's tag and writes its images into the SearchManager singleton. It then passes the selection
 * to the SearchCallback, including whether the result is sorted by score.
 */
package com.telvetra.personalphotos.ui.adapters.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.telvetra.personalphotos.R;
import com.telvetra.personalphotos.common.utils.CastUtils;
import com.telvetra.personalphotos.core.callbacks.SearchCallback;
import com.telvetra.personalphotos.core.managers.SearchManager;
import com.telvetra.personalphotos.service.api.model.PopulatedSearchResult;
import com.telvetra.personalphotos.ui.adapters.holders.SuggestionItemHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchResultListAdapter extends RecyclerView.Adapter<SuggestionItemHolder> {
    private Context context;
    private LayoutInflater inflater;
    private List<PopulatedSearchResult> searchResults;
    private SearchCallback callback;
    /**
     * One listener serves every row, and the cast depends on onBindViewHolder having stored a
     * PopulatedSearchResult as the row's tag.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            PopulatedSearchResult clickedSearchResult = (PopulatedSearchResult) view.getTag();
            String searchTerms = clickedSearchResult.getTitle();
            Map<String, String> clickedSearchParams = new HashMap<>();
            clickedSearchParams.put("album name", searchTerms);

            // The shared SearchManager state is set before the callback runs. The callback then
            // gets the same image lists, converted through CastUtils, along with the result's
            // title, its sort flag and its id.
            SearchManager.getInstance().setSearchResults(clickedSearchResult.getImages(),
                    clickedSearchResult.getAdditionalImages(), searchTerms, clickedSearchResult.isSortedByScore());
            callback.onSearchResultSelected(clickedSearchResult.getTitle(),
                    null, CastUtils.safeListToArrayListCast(clickedSearchResult.getImages()), CastUtils.safeListToArrayListCast(clickedSearchResult.getAdditionalImages()),
                    clickedSearchResult.isSortedByScore(), clickedSearchResult.getId());
        }
    };

    /**
     * The caller's list is kept by reference and is not copied.
     */
    public SearchResultListAdapter(Context context, List<PopulatedSearchResult> results, SearchCallback callback) {
        this.context = context;
        this.searchResults = results;
        this.callback = callback;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    @Override
    public void onBindViewHolder(SuggestionItemHolder holder, int position) {
        holder.text.setText(searchResults.get(position).getTitle());
        holder.parent.setOnClickListener(clickListener);
        // Storing the whole result as the tag is what lets the shared click listener recover it.
        holder.parent.setTag(searchResults.get(position));
        // Only a null cover location skips the load; an empty string is still handed to Glide.
        if (searchResults.get(position).getCoverLocation() != null) {
            Glide.with(holder.parent.getContext())
                    .load(searchResults.get(position).getCoverLocation())
                    .override(60, 60)
                    .centerCrop()
                    .into(holder.image);
        }
    }

    @Override
    public SuggestionItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.recyclerview_suggest_searches, parent, false);  //we use the same layout for suggestions and for search results
        SuggestionItemHolder holder = new SuggestionItemHolder(itemView);
        return holder;
    }
}
