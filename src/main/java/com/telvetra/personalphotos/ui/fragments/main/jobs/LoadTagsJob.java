/*
 * Background job that loads a tag cursor and passes it to a TagsLoaderListener. With useCache the
 * raw cursor goes to updateDateWithCache; otherwise it is wrapped in a new TagsAdapter with the
 * title, normal image priority, callback, filters and album threshold, and sent to onAdapterReady.
 * Nothing is delivered when the application context is null. The tag argument goes to the LocalJob
 * constructor along with the class name.
 */
package com.telvetra.personalphotos.ui.fragments.main.jobs;

import android.database.Cursor;

import com.bumptech.glide.Priority;
import com.telvetra.personalphotos.common.jobmanager.LocalJob;
import com.telvetra.personalphotos.data.db.dao.DataManager;
import com.telvetra.personalphotos.data.db.dao.TagsDAO;
import com.telvetra.personalphotos.model.UIConfig;
import com.telvetra.personalphotos.ui.adapters.smartwrapper.tags.adapter.TagsAdapter;

public class LoadTagsJob extends LocalJob {

    int categoryIdForTags;
    String title;
    TagsAdapter.TagCallback callback;

    UIConfig config;
    TagsLoaderListener mListener;
    private boolean useCache;
    String filterSource;
    String filterTypes;
    public LoadTagsJob(TagsAdapter.TagCallback callback, boolean useCache, int categoryIdForTags, UIConfig config, String title, TagsLoaderListener listener, String tag) {
        super(LoadTagsJob.class.getSimpleName(), tag);
        this.callback = callback;
        this.useCache = useCache;
        this.categoryIdForTags = categoryIdForTags;
        this.config = config;
        this.mListener = listener;
        this.title = title;
    }


    @Override
    public void onRun() throws Throwable {
        TagsAdapter adapter;
        TagsDAO tagsDAO = DataManager.getTagsDAO(getApplicationContext());
        if(getApplicationContext() != null){
            Cursor cursor;
            // Category -1 selects the "my stuff" query without filters; any other id loads the
            // browsable tags of that category, narrowed by the source and type strings from
            // setFilters.
            if(categoryIdForTags == -1){
                cursor = tagsDAO.getMyStuffAsCursor(config.getAlbumThreshold());
            }
            else{
                cursor = tagsDAO.getBrowsableTagsAsCursorByCategory(categoryIdForTags, config.getAlbumThreshold(), filterSource, filterTypes);
            }
            if(useCache){
                mListener.updateDateWithCache(cursor);
            }
            else{
                adapter = new TagsAdapter(getApplicationContext(), cursor, title, Priority.NORMAL, true, callback, filterSource, filterTypes, config.getAlbumThreshold());
                mListener.onAdapterReady(adapter);
            }
        }
    }

    /**
     * Read only when the job runs, so it must be called before the job runs; filters that are
     * never set stay null.
     */
    public void setFilters(String source, String types){
        this.filterSource = source;
        this.filterTypes = types;
    }
}
