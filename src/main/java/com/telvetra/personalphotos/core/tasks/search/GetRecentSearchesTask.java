/*
 * AsyncTask that loads all recent searches from the database in the background and hands them to a
 * SearchCallback on the UI thread, logging the time taken. When onPostExecute gets a null result,
 * it drops its context and callback references instead of delivering anything.
 */
package com.telvetra.personalphotos.core.tasks.search;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.telvetra.personalphotos.common.logger.Logger;
import com.telvetra.personalphotos.core.callbacks.SearchCallback;
import com.telvetra.personalphotos.data.db.dao.DataManager;
import com.telvetra.personalphotos.data.db.model.RecentSearch;

import java.util.List;

public class GetRecentSearchesTask extends AsyncTask<Void,Void,List<RecentSearch>> {

    private Context context;
    private SearchCallback callback;
    /**
     * Holds the start timestamp from doInBackground, then the elapsed milliseconds once
     * onPostExecute finishes.
     */
    private long duration;

    public GetRecentSearchesTask(Context context, SearchCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected List<RecentSearch> doInBackground(Void... params) {
        // Returns null without querying; a cancelled AsyncTask delivers to onCancelled rather than
        // onPostExecute.
        if (isCancelled()) {
            return null;
        }
        duration = System.currentTimeMillis();
        Log.d("RECENT","Start query");
        return DataManager.getRecentSearchDAO(context).getAllRecents(context);
    }

    @Override
    protected void onPostExecute(List<RecentSearch> result) {
        if (result == null) {
            context = null;
            callback = null;
            return;
        }
        Log.d("RECENT","Finished query");
        callback.setRecentSuggestions(result);
        // The elapsed time spans the background query and the UI-thread delivery to the callback.
        duration = System.currentTimeMillis() - duration;
        Logger.d("RecentFlow","timeTakenForFullTask: " + duration);
    }
}
