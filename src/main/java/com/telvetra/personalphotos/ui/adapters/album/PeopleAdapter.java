/*
 * Shows person clusters in a RecyclerView with a single section header at position 0, so adapter
 * position p maps to itemList index p - 1. Person rows are bound by PeopleViewHolder, which stores
 * the adapter position in the row view's tag. The shared click listener reads that tag back to
 * select the cluster, and the long-click listener logs the cluster's cover photo and person id.
 * Filter source and type are only stored and exposed through getters and setters here.
 */
package com.telvetra.personalphotos.ui.adapters.album;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.telvetra.personalphotos.R;
import com.telvetra.personalphotos.common.logger.Logger;
import com.telvetra.personalphotos.ui.adapters.holders.SectionHolder;
import com.telvetra.personalphotos.ui.adapters.model.Section;
import com.telvetra.personalphotos.ui.model.PersonCluster;

public class PeopleAdapter extends BaseAdapter<PersonCluster, RecyclerView.ViewHolder> {

    private String filterSource;
    private String filterType;

    private final View.OnClickListener peopleOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag holds the adapter position, and minus one skips the header. For example, tag
            // 3 selects itemList index 2.
            onItemSelected(getItemAt((Integer) v.getTag() - 1));
        }
    };

    private final View.OnLongClickListener loggingClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            PersonCluster personCluster = getItemAt((Integer) v.getTag() - 1);
            Logger.d("ClusterCoverFlow", "cover face id: " + personCluster.getCoverPhoto() + " person id: " + personCluster.getPersonId());
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    };

    private final RequestManager requestManager;

    public PeopleAdapter(Context context, String filterSource, String filterType) {
        super(context);

        requestManager = Glide.with(context);

        this.filterSource = filterSource;
        this.filterType = filterType;
    }

    /**
     * Inserts without notifying the RecyclerView. The index is into itemList, which is one less
     * than the adapter position.
     */
    public void add(int index, PersonCluster personCluster) {
        itemList.add(index, personCluster);
    }

    public String getFilterSource() {
        return filterSource;
    }

    public String getFilterType() {
        return filterType;
    }

    @Override
    public int getItemCount() {
        // Plus one for the header, so an empty list still shows the header row.
        return super.getItemCount() + 1;
    }

    public ItemSelectedListener<PersonCluster> getItemSelectedListener() {
        return itemSelectedListener;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? ViewType.HEADER.getValue() : ViewType.PERSON.getValue();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewType viewType = ViewType.fromValue(getItemViewType(position));
        switch (viewType) {

            case HEADER:
                SectionHolder sectionHolder = (SectionHolder) holder;

                // The header text always comes from the people string resource.
                sectionHolder.bind(new Section(context.getString(R.string.people)));

                break;

            case PERSON:
                PeopleViewHolder peopleViewHolder = (PeopleViewHolder) holder;

                // The adapter position is handed to the holder so that it can be stored as the row
                // tag for the listeners.
                peopleViewHolder.bind(position, getItemAt(position - 1), peopleOnClickListener, loggingClickListener);

                break;

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        ViewType vt = ViewType.fromValue(viewType);

        switch (vt) {

            case HEADER:
                viewHolder = new SectionHolder(inflate(R.layout.section));

                break;

            case PERSON:
                viewHolder = new PeopleViewHolder(this, inflate(R.layout.list_item_people), requestManager);

                break;

            default:
                viewHolder = new PeopleViewHolder(this, inflate(R.layout.list_item_people), requestManager);
        }

        return viewHolder;
    }

    public void setFilterSource(String filterSource) {
        this.filterSource = filterSource;
    }

    public void setFilterType(String filterType) {
        this.filterType = filterType;
    }

    private enum ViewType {

        HEADER(0),
        PERSON(1);

        private int value;

        private ViewType(int value) {
            this.value = value;
        }

        /**
         * Any value other than 0 or 1 falls back to PERSON.
         */
        public static ViewType fromValue(int value) {
            for (ViewType vt : values()) {
                if (vt.value == value)
                    return vt;
            }

            return PERSON;
        }

        public int getValue() {
            return value;
        }

    }

}
