/*
 * Local job that saves one recent search, with its free text, tag label, event id and person id,
 * through the recent-search DAO.
 */
package com.telvetra.personalphotos.core.tasks.search;

import com.telvetra.personalphotos.common.jobmanager.LocalJob;
import com.telvetra.personalphotos.data.db.dao.DataManager;

public class SaveRecentSearchTask extends LocalJob {

    String mText;
    String mTagLabel;
    long mPersonId;
    long mEventId;

    public SaveRecentSearchTask(String text, String tagLabel, long eventId, long personId) {
        super(SaveRecentSearchTask.class.getSimpleName());
        mText = text;
        mTagLabel = tagLabel;
        mEventId = eventId;
        mPersonId = personId;
    }

    @Override
    public void onRun() throws Throwable {
        // The save runs synchronously in onRun, so an exception from the DAO fails the job.
        DataManager.getRecentSearchDAO(null).saveQuery(mText,mTagLabel,mEventId, mPersonId);
    }
}
