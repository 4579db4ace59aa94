/*
 * Shows populated search results as a grid of titled cover tiles and turns a tap on a tile into a
 * selected search. onBindViewHolder stores each result as its tile's tag and attaches one shared
 * click listener. That listener reads the result back from the tag, writes its images into the
 * SearchManager singleton and then reports the selection to the SearchCallback. Covers load
 * through Glide at 300x300, and tiles with no cover location have their image cleared.
 */
package com.telvetra.personalphotos.ui.adapters.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.telvetra.personalphotos.common.utils.CastUtils;
import com.telvetra.personalphotos.core.callbacks.SearchCallback;
import com.telvetra.personalphotos.core.managers.SearchManager;
import com.telvetra.personalphotos.service.api.model.PopulatedSearchResult;
import com.telvetra.personalphotos.ui.adapters.holders.GridViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchResultGridAdapter extends RecyclerView.Adapter<GridViewHolder> {
    private SearchCallback callback;
    private Context context;
    private LayoutInflater inflater;
    private List<PopulatedSearchResult> searchResults;
    /**
     * One listener serves every tile; the cast depends on onBindViewHolder having set a
     * PopulatedSearchResult as the tag of the view it is attached to.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            PopulatedSearchResult clickedSearchResult = (PopulatedSearchResult) view.getTag();
            String searchTerms = clickedSearchResult.getTitle();
            Map<String, String> clickedSearchParams = new HashMap<>();
            clickedSearchParams.put("album name", searchTerms);

            // The SearchManager is updated before the callback is invoked. The same image lists,
            // run through CastUtils.safeListToArrayListCast, then go to the callback together with
            // the result's title and id.
            SearchManager.getInstance().setSearchResults(clickedSearchResult.getImages(),
                    clickedSearchResult.getAdditionalImages(), searchTerms, clickedSearchResult.isSortedByScore());
            callback.onSearchResultSelected(clickedSearchResult.getTitle(),
                    null, CastUtils.safeListToArrayListCast(clickedSearchResult.getImages()), CastUtils.safeListToArrayListCast(clickedSearchResult.getAdditionalImages()),
                    true, clickedSearchResult.getId());
        }
    };

    /**
     * The list is kept by reference, so changes the owner makes to it reach the grid only once the
     * adapter is notified.
     */
    public SearchResultGridAdapter(Context context, List<PopulatedSearchResult> results, SearchCallback callback) {
        this.context = context;
        this.searchResults = results;
        this.callback = callback;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return searchResults.size();
    }

    @Override
    public void onBindViewHolder(final GridViewHolder holder, int position) {
        PopulatedSearchResult result = searchResults.get(position);
        holder.tvTagName.setText(result.getTitle());
        holder.parent.setTag(result);
        holder.parent.setOnClickListener(clickListener);

        // TextUtils.isEmpty treats null and the empty string alike, so both take the else branch.
        if (!TextUtils.isEmpty(result.getCoverLocation())) {
            Glide.with(holder.parent.getContext())
                    .load(result.getCoverLocation())
                    .override(300, 300)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            // Returning false leaves failure handling to Glide's default
                            // behaviour.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // The tag name is made visible only once a cover is ready; returning
                            // false still lets Glide put the image into ivImage.
                            holder.tvTagName.setVisibility(View.VISIBLE);
                            return false;
                        }
                    })
                    .into(holder.ivImage);
        } else {
            // Clearing first cancels any load still running for a result that was bound earlier to
            // this recycled view, so that image cannot arrive late on this tile.
            Glide.clear(holder.ivImage);
            holder.ivImage.setImageDrawable(null);
        }


    }

    @Override
    public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        View itemView = inflater.inflate(com.telvetra.personalphotos.R.layout.main_album_grid_item, parent, false);
        GridViewHolder holder = new GridViewHolder(itemView);
        return holder;
    }
}
