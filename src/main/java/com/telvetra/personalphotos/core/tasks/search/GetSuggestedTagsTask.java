/*
 * AsyncTask that fetches random tags from the database off the UI thread and shows them through a
 * SearchCallback when done.
 */
package com.telvetra.personalphotos.core.tasks.search;

import android.content.Context;
import android.os.AsyncTask;

import com.telvetra.personalphotos.core.CoreConstants;
import com.telvetra.personalphotos.core.callbacks.SearchCallback;
import com.telvetra.personalphotos.data.db.dao.DataManager;
import com.telvetra.personalphotos.data.db.model.Tag;

import java.util.List;

public class GetSuggestedTagsTask extends AsyncTask<Void,Void,List<Tag>> {

    private Context context;
    /**
     * Cap handed to getRandomTags together with the SEARCH_MAX_RANDOM_TAGS constant.
     */
    private int maxPerAlbum;
    private SearchCallback callback;

    public GetSuggestedTagsTask(int maxPerAlbum, Context context, SearchCallback callback) {
        this.context = context;
        this.callback = callback;
        this.maxPerAlbum = maxPerAlbum;
    }

    @Override
    protected List<Tag> doInBackground(Void... params) {
        return DataManager.getTagsDAO(context).getRandomTags(CoreConstants.SEARCH_MAX_RANDOM_TAGS, maxPerAlbum);
    }

    @Override
    protected void onPostExecute(List<Tag> result) {
        // Runs on the UI thread; the list is forwarded unchanged, whether empty or null.
        callback.showSuggestedTags(result);
    }
}
