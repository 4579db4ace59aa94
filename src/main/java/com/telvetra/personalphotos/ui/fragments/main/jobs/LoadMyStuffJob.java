/*
 * Background job that queries the "my stuff" tag cursor with the configured album threshold and
 * hands the result to a TagsLoaderListener. With useCache the raw cursor goes to
 * updateDateWithCache. Otherwise a new MyStuffAdapter built with the filter strings and callback
 * receives the cursor and goes to onAdapterReady.
 */
package com.telvetra.personalphotos.ui.fragments.main.jobs;

import android.database.Cursor;

import com.telvetra.personalphotos.common.jobmanager.LocalJob;
import com.telvetra.personalphotos.data.db.dao.DataManager;
import com.telvetra.personalphotos.data.db.dao.TagsDAO;
import com.telvetra.personalphotos.model.UIConfig;
import com.telvetra.personalphotos.ui.adapters.main.MyStuffAdapter;

public class LoadMyStuffJob extends LocalJob {

    UIConfig config;
    MyStuffAdapter.TagCallback mCallback;
    private boolean useCache;
    TagsLoaderListener mListener;
    String filterSource;
    String filterTypes;
    public LoadMyStuffJob(MyStuffAdapter.TagCallback callback, boolean useCache, UIConfig config, TagsLoaderListener listener) {
        super(LoadMyStuffJob.class.getSimpleName());
        this.mCallback = callback;
        this.useCache = useCache;
        this.config = config;
        this.mListener = listener;
    }


    @Override
    public void onRun() throws Throwable {
        TagsDAO tagsDAO = DataManager.getTagsDAO(getApplicationContext());
        Cursor cursor = tagsDAO.getMyStuffAsCursor(config.getAlbumThreshold());
        if (useCache) {
            mListener.updateDateWithCache(cursor);
        } else {
            MyStuffAdapter adapter = new MyStuffAdapter(filterSource, filterTypes, config.getAlbumThreshold(), mCallback);
            adapter.postNextCursor(cursor);
            mListener.onAdapterReady(adapter);
        }
    }

    /**
     * Read only when the job runs and only on the adapter path, so it must be called before the
     * job runs; filters left unset stay null.
     */
    public void setFilters(String source, String types){
        this.filterSource = source;
        this.filterTypes = types;
    }
}
