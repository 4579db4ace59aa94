/*
 * Shows suggested tags as grid tiles of label and cover image, with covers loaded through Glide at
 * 300x300. Each tile carries its Tag as the view tag. One shared click listener reads the tag back
 * and reports its label to the SearchFragment's suggestions listener, together with the tag's
 * random flag.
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
import com.telvetra.personalphotos.common.logger.Logger;
import com.telvetra.personalphotos.data.db.model.Tag;
import com.telvetra.personalphotos.ui.adapters.holders.GridViewHolder;
import com.telvetra.personalphotos.ui.fragments.search.SearchFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SuggestedTagsAdapter extends RecyclerView.Adapter<GridViewHolder> {

    private List<Tag> tagList;
    private Context context;
    private SearchFragment.SuggestionsClickListener clickListener;
    private LayoutInflater layoutInflater;
    /**
     * One listener serves every tile, and the cast depends on onBindViewHolder having stored a Tag
     * on the view.
     */
    private View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Tag clickedTag = (Tag) view.getTag();
            String searchTerms = clickedTag.getLabel();
            Map<String, String> clickedSearchParams = new HashMap<>();
            clickedSearchParams.put("album name", searchTerms);
            Logger.d("SuggestionClickFlow", "clickedTag: " + clickedTag);
            // Passes -1 for the event and person ids, the same value the other adapters here use
            // for rows that have neither.
            clickListener.onSuggestionClicked(-1, -1, searchTerms, clickedTag.isRandom());
        }
    };

    public SuggestedTagsAdapter(Context context, List<Tag> tagList, SearchFragment.SuggestionsClickListener clickListener) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.tagList = tagList;
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return tagList.size();
    }

    @Override
    public void onBindViewHolder(final GridViewHolder holder, int position) {
        Tag currentTag = tagList.get(position);
        holder.tvTagName.setText(currentTag.getLabel());
        holder.parent.setTag(currentTag);
        holder.parent.setOnClickListener(tagClickListener);

        // A cover loads only when the tag, its cover and a non-empty displayable URI are all
        // present. Otherwise Glide.clear cancels any load still running for this recycled view,
        // and the image is emptied.
        if (currentTag != null && currentTag.getCover() != null && !TextUtils.isEmpty(currentTag.getCover().getDisplayableUri())) {
            Glide.with(holder.parent.getContext())
                    .load(currentTag.getCover().getDisplayableUri())
                    .override(300, 300)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // The label is made visible once the cover is ready; returning false
                            // still lets Glide set the image.
                            holder.tvTagName.setVisibility(View.VISIBLE);
                            return false;
                        }
                    })
                    .into(holder.ivImage);
        } else {
            Glide.clear(holder.ivImage);
            holder.ivImage.setImageDrawable(null);
        }
    }

    @Override
    public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the same grid item layout as the search result grid, so GridViewHolder finds the
        // same views.
        View tagView = layoutInflater.inflate(com.telvetra.personalphotos.R.layout.main_album_grid_item, parent, false);
        return new GridViewHolder(tagView);
    }


}
