/*
 * Backs the content filter list: a RecyclerView adapter with one header row followed by toggle
 * rows for media sources and for file types. Each row's selected flag mirrors whether its filter
 * is chosen in a shared ContentFilterHolder. The toggle holders write user changes back into both
 * the row item and that holder, then report the holder through the ContentFilterCallback.
 * selectAllFilters and deselectAllFilters change the holder and every row together and rebind all
 * views. Whenever null is supplied as the holder, an empty ContentFilterHolder is used instead.
 */
package com.telvetra.personalphotos.ui.adapters.main;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.appsee.Appsee;
import com.telvetra.personalphotos.R;
import com.telvetra.personalphotos.common.model.FileType;
import com.telvetra.personalphotos.data.db.enums.MediaSource;
import com.telvetra.personalphotos.ui.fragments.main.ContentFiltersFragment;
import com.telvetra.personalphotos.ui.model.ContentFilter;
import com.telvetra.personalphotos.ui.model.ContentFilterHolder;
import com.telvetra.personalphotos.ui.model.SourceFilter;
import com.telvetra.personalphotos.ui.model.TypeFilter;
import com.telvetra.personalphotos.ui.utils.CustomTypefaceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentFilterAdapter extends  RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder; the
     * header is 0, which is also the result for any item that is neither filter kind.
     */
    public static final int VIEW_HEADER = 0;
    public static final int VIEW_SOURCE_FILTER = 1;
    public static final int VIEW_TYPE_FILTER = 2;

    /**
     * Row models in display order: the FilterHeader at index 0, then SourceFilter items, then
     * TypeFilter items. Adapter positions index straight into this list.
     */
    public List<Object> itemsList = new ArrayList<>();
    /**
     * Shared selection state: every toggle holder reads it to decide enablement, and their
     * listeners update it; the same instance is handed to the callback.
     */
    private ContentFilterHolder currentAvailableFilters;
    private ContentFiltersFragment.ContentFilterCallback mCallback;

    /**
     * Builds the rows in the order of the given lists. Example: three sources, one of them
     * UNKNOWN, plus the types VIDEO, SCREENSHOT and one other give 1 header + 2 source rows + 2
     * type rows = 5 items. A row starts selected when an equal filter is in the holder's chosen
     * lists, so matching depends on how SourceFilter and TypeFilter define equality.
     */
    public ContentFilterAdapter(List<MediaSource> sources, List<FileType> types, ContentFilterHolder currentFilters,
                                ContentFiltersFragment.ContentFilterCallback callback) {
        itemsList.add(new FilterHeader("Quick Filters"));
        this.currentAvailableFilters = currentFilters;
        if (currentAvailableFilters == null) {
            currentAvailableFilters = new ContentFilterHolder();
        }
        for (MediaSource source : sources) {
            // Unknown and screenshot sources get no source toggle; screenshots can still appear as
            // the SCREENSHOT file type below.
            if (source == MediaSource.UNKNOWN || source == MediaSource.SCREENSHOTS) {
                continue;
            }
            SourceFilter sourceFilter = new SourceFilter(source);
            sourceFilter.setSelected(currentAvailableFilters.getChosenSources().contains(sourceFilter));
            itemsList.add(sourceFilter);
        }

        // only displays screenshot and video filters
        for (FileType type : types) {
            if (type != FileType.VIDEO && type != FileType.SCREENSHOT) {
                continue;
            }
            TypeFilter typeFilter = new TypeFilter(type);
            typeFilter.setSelected(currentAvailableFilters.getChosenTypes().contains(typeFilter));
            itemsList.add(typeFilter);
        }
        mCallback = callback;
    }

    /**
     * Clears the holder first, then every row flag, so holder and rows agree before the callback
     * sees the holder. With allowApiCall false only local state and views change.
     * notifyDataSetChanged rebinds each toggle unchecked while its listener is detached, so the
     * rebind reports nothing.
     */
    public void deselectAllFilters(boolean allowApiCall){
        if (currentAvailableFilters != null) {
            currentAvailableFilters.deselectAll();
            for (Object object : itemsList) {
                if (object instanceof SourceFilter) {
                    ((SourceFilter) object).setSelected(false);
                } else if (object instanceof TypeFilter) {
                    ((TypeFilter) object).setSelected(false);
                }
            }
            // Passing true allows a server call, the same flag that setCurrentFilters forwards as
            // allowServerCall.
            if (allowApiCall && mCallback != null) {
                mCallback.onFilterChanged(currentAvailableFilters, true);
            }
            notifyDataSetChanged();
        }
    }

    public ContentFilterHolder getCurrentFilter() {
        return currentAvailableFilters;
    }

    public Object getItem(int position) {
        return itemsList.get(position);
    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    /**
     * Decides by runtime class, so the header row maps to VIEW_HEADER.
     */
    @Override
    public int getItemViewType(int position) {
        return getItem(position) instanceof SourceFilter ? VIEW_SOURCE_FILTER :
                getItem(position) instanceof TypeFilter ? VIEW_TYPE_FILTER : VIEW_HEADER;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's class; the holder was created for this position's view type,
        // so the cast matches the item kind.
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).bind((FilterHeader) getItem(position));
        } else if (holder instanceof SourceFilterHolder) {
            ((SourceFilterHolder) holder).bind((ContentFilter) getItem(position));
        } else if (holder instanceof TypeFilterHolder) {
            ((TypeFilterHolder) holder).bind((ContentFilter) getItem(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Both filter kinds inflate item_content_filter and differ only in their holder class.
        switch (viewType) {
            case VIEW_HEADER:
                View viewHeader = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter_header, parent, false);
                viewHolder = new HeaderViewHolder(viewHeader);
                break;
            case VIEW_SOURCE_FILTER:
                View viewSourceFilter = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_content_filter, parent, false);
                viewHolder = new SourceFilterHolder(viewSourceFilter);
                break;
            case VIEW_TYPE_FILTER:
                View viewTypeFilter = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_content_filter, parent, false);
                viewHolder = new TypeFilterHolder(viewTypeFilter);
                break;
        }
        return viewHolder;
    }

    /**
     * The reverse of deselectAllFilters: it marks everything chosen in the holder, flags every row
     * selected, optionally reports, then rebinds. Rows whose source or type is outside the
     * holder's full lists get the flag but stay disabled when bound.
     */
    public void selectAllFilters(boolean allowApiCall) {
        if (currentAvailableFilters != null) {
            currentAvailableFilters.selectAll();
            for (Object object : itemsList) {
                if (object instanceof SourceFilter) {
                    ((SourceFilter) object).setSelected(true);
                } else if (object instanceof TypeFilter) {
                    ((TypeFilter) object).setSelected(true);
                }
            }
            if (allowApiCall && mCallback != null) {
                mCallback.onFilterChanged(currentAvailableFilters, true);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the shared holder and recomputes every row's selected flag from its chosen lists
     * before rebinding. Unlike the select and deselect methods, it calls the callback whenever one
     * is set; allowServerCall is only forwarded.
     */
    public void setCurrentFilters(ContentFilterHolder filters, boolean allowServerCall) {
        this.currentAvailableFilters = filters;
        if (currentAvailableFilters == null) {
            currentAvailableFilters = new ContentFilterHolder();
        }
        for (Object object : itemsList) {
            if (object instanceof SourceFilter) {
                SourceFilter sourceFilter = (SourceFilter) object;
                sourceFilter.setSelected(currentAvailableFilters.getChosenSources().contains(sourceFilter));
            } else if (object instanceof TypeFilter) {
                TypeFilter typeFilter = (TypeFilter) object;
                typeFilter.setSelected(currentAvailableFilters.getChosenTypes().contains(typeFilter));
            }
        }
        notifyDataSetChanged();
        if (currentAvailableFilters != null && mCallback != null) {
            mCallback.onFilterChanged(currentAvailableFilters, allowServerCall);
        }
    }

    /**
     * Plain model for the header row; only its name is shown.
     */
    public static class FilterHeader {
        String name;

        public FilterHeader(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Static because it needs no adapter state, unlike the filter holders, which read the shared
     * holder and callback.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView textView;
        FilterHeader mItem;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            View root = itemView;
            textView = (TextView) root.findViewById(R.id.filter_header_textview);
        }

        public void bind(FilterHeader item) {
            this.mItem = item;
            textView.setText(mItem.getName());
        }
    }

    /**
     * Inner class, so that bind and the listener reach the adapter's currentAvailableFilters and
     * mCallback.
     */
    public class SourceFilterHolder extends RecyclerView.ViewHolder implements  CompoundButton.OnCheckedChangeListener {

        private ToggleButton mToggleButton;
        /**
         * mItem is the row model whose selected flag follows the toggle.
         */
        private ContentFilter mItem;
        /**
         * A fresh SourceFilter for the same source, rebuilt on each bind; this copy is what gets
         * added to or removed from the holder's chosen sources.
         */
        private SourceFilter mSourceFilter;

        public SourceFilterHolder(View itemView) {
            super(itemView);
            mToggleButton = (ToggleButton) itemView.findViewById(R.id.filter_toggle_button);
        }

        public void bind(ContentFilter item) {
            // detach the listener so a recycled view doesn't fire it while rebinding
            mToggleButton.setOnCheckedChangeListener(null);
            this.mItem = item;

            if (item instanceof SourceFilter) {
                mSourceFilter = new SourceFilter(((SourceFilter) item).getSource());
            }

            // The same label is set for the on, off and current states, so the text stays the same
            // when toggled.
            mToggleButton.setTextOn(MediaSource.getName(((SourceFilter) item).getSource()));
            mToggleButton.setTextOff(MediaSource.getName(((SourceFilter) item).getSource()));
            mToggleButton.setText(MediaSource.getName(((SourceFilter) item).getSource()));
            mToggleButton.setTypeface(CustomTypefaceManager.getInstance(mToggleButton.getContext()).getTypeface(CustomTypefaceManager.TYPEFACE_LIGHT));

            // Only sources in the holder's full source list can be toggled. The checked state is
            // restored before the listener is reattached, so restoring it reports nothing. A
            // disabled row never gets the listener back.
            if (currentAvailableFilters != null && currentAvailableFilters.getAllSourceFilters().contains(item)) {
                mToggleButton.setEnabled(true);
                if (item.isSelected()) {
                    mToggleButton.setChecked(true);
                } else {
                    mToggleButton.setChecked(false);
                }

                mToggleButton.setOnCheckedChangeListener(this);
            } else {
                mToggleButton.setEnabled(false);
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Updates the row flag first so a later rebind shows the new state, then the holder.
            // An analytics event is sent only when a filter is switched on; every change, on or
            // off, reports the holder with server calls allowed.
            mItem.setSelected(isChecked);
            if (isChecked) {
                Map<String, Object> params = new HashMap<>();
                params.put("Filter Type", "SOURCE");
                params.put("Filter Name", mSourceFilter.getName());
                Appsee.addEvent("On Filter Toggled", params);
                currentAvailableFilters.chooseSource(mSourceFilter);
            } else {
                currentAvailableFilters.unChooseSource(mSourceFilter);
            }
            if (mCallback != null) {
                mCallback.onFilterChanged(currentAvailableFilters, true);
            }
        }
    }

    /**
     * Follows the same pattern as SourceFilterHolder, for file types: enablement comes from
     * getAllTypeFilters, and changes go through chooseType and unChooseType with a fresh
     * TypeFilter copy.
     */
    public class TypeFilterHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {

        private ToggleButton mToggleButton;
        private ContentFilter mItem;
        private TypeFilter mTypeFilter;

        public TypeFilterHolder(View itemView) {
            super(itemView);
            mToggleButton = (ToggleButton) itemView.findViewById(R.id.filter_toggle_button);
        }

        public void bind(ContentFilter item) {
            // detach the listener so a recycled view doesn't fire it while rebinding
            mToggleButton.setOnCheckedChangeListener(null);
            this.mItem = item;

            if (item instanceof TypeFilter) {
                mTypeFilter = new TypeFilter(((TypeFilter) item).getType());
            }

            // The same label is set for all three states, so toggling leaves the text unchanged.
            mToggleButton.setTextOn(FileType.getName(((TypeFilter) item).getType()));
            mToggleButton.setTextOff(FileType.getName(((TypeFilter) item).getType()));
            mToggleButton.setText(FileType.getName(((TypeFilter) item).getType()));
            mToggleButton.setTypeface(CustomTypefaceManager.getInstance(mToggleButton.getContext()).getTypeface(CustomTypefaceManager.TYPEFACE_LIGHT));

            // Checked state is restored before the listener is reattached, so binding never
            // reports a change; type rows outside the holder's full type list stay disabled
            // without a listener.
            if (currentAvailableFilters != null && currentAvailableFilters.getAllTypeFilters().contains(item)) {
                mToggleButton.setEnabled(true);
                if (item.isSelected()) {
                    mToggleButton.setChecked(true);
                } else {
                    mToggleButton.setChecked(false);
                }
                mToggleButton.setOnCheckedChangeListener(this);

            } else { mToggleButton.setEnabled(false); }
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Same order as the source listener: row flag, holder, then callback; the event's
            // Filter Type is TYPE.
            mItem.setSelected(isChecked);
            if (isChecked) {
                Map<String, Object> params = new HashMap<>();
                params.put("Filter Type", "TYPE");
                params.put("Filter Name", mTypeFilter.getName());
                Appsee.addEvent("On Filter Toggled", params);
                currentAvailableFilters.chooseType(mTypeFilter);
            } else {
                currentAvailableFilters.unChooseType(mTypeFilter);
            }
            if (mCallback != null) {
                mCallback.onFilterChanged(currentAvailableFilters, true);
            }
        }
    }
}
