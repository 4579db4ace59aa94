/*
 * Local job that looks up tag suggestions starting with the query text and passes them to a
 * SearchCallback, unless cancel was called in the meantime. Only queries whose first character is
 * a letter reach the database; any other query yields an empty list.
 */
package com.telvetra.personalphotos.core.tasks.search;

import android.util.Log;

import com.telvetra.personalphotos.common.jobmanager.LocalJob;
import com.telvetra.personalphotos.core.callbacks.SearchCallback;
import com.telvetra.personalphotos.data.db.dao.DataManager;
import com.telvetra.personalphotos.data.db.model.Suggestions;

import java.util.ArrayList;
import java.util.List;

public class GetSearchSuggestionsTask extends LocalJob {

    private SearchCallback callback;
    String query;
    /**
     * Read only once, after the lookup, so cancel never stops a query that is already running; it
     * only suppresses delivery.
     */
    boolean isCancelled = false;

    public GetSearchSuggestionsTask(String query, SearchCallback callback) {
        super(GetSearchSuggestionsTask.class.getSimpleName());
        this.callback = callback;
        this.query = query;
    }

    public void cancel() {
        isCancelled = true;
    }

    @Override
    public void onRun() throws Throwable {
        Log.d("Flow","Executing suggestions task");
        long now = System.currentTimeMillis();
        List<Suggestions> result = new ArrayList<>();

        // Reads the first character, so the query must be non-empty; for example "cat" queries
        // tags, while "3d" delivers an empty list.
        if(Character.isLetter(query.toCharArray()[0])){
            result = DataManager.getTagsDAO(getApplicationContext()).getSuggestionsStartingWith(query);
            Log.d("SEARCH_Q", String.valueOf(System.currentTimeMillis() - now));
        }

        // check if task was cancelled in the meantime.
        if (isCancelled) {
            return;
        }
        callback.setSuggestions(result);
    }

}
