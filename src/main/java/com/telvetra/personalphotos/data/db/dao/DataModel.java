package com.telvetra.personalphotos.data.db.dao;

import com.telvetra.personalphotos.data.db.contracts.MediaContract;
import com.telvetra.personalphotos.data.db.contracts.PictureContract;
import com.telvetra.personalphotos.data.db.contracts.RecentSearchContract;
import com.telvetra.personalphotos.data.db.contracts.TagContract;
import com.telvetra.personalphotos.data.db.contracts.TaggedPictureContract;

/**
 * The table and column names that TaggedPicsDAO and RecentSearchesDAO use, under the names those
 * DAOs give them. Each holder is its table's contract: it inherits the contract's names and adds
 * only aliases for the ones the DAOs call differently, so both always name the same columns.
 */
public class DataModel {

    /**
     * The contract's static names are reached through the holder, so DataModel.TaggedPics.X and
     * TaggedPictureContract.X are the same constant.
     */
    public static class TaggedPics extends TaggedPictureContract {
        public static final String COLUMN_TAG_ID = TaggedPictureContract.COLUMN_TID;
        public static final String COLUMN_CONFIDENCE = TaggedPictureContract.COLUMN_IMAGE_CONFIDENCE;
    }

    public static class Tags extends TagContract {
        public static final String COLUMN_TAG_NAME = TagContract.COLUMN_LABEL;
    }

    public static class Pics extends PictureContract {
        public static final String COLUMN_PIC_HASH = PictureContract.COLUMN_HASH;
    }

    public static class Media extends MediaContract {
        /**
         * Joined to Pics.media_id, so it is the media id column, not the row id _id.
         */
        public static final String COLUMN_ID = MediaContract.COLUMN_MEDIA_ID;
        public static final String COLUMN_SOURCE = MediaContract.COLUMN_MEDIA_SOURCE;
        public static final String COLUMN_CREATED_AT = MediaContract.COLUMN_CREATION_DATE;
    }

    /**
     * Recent.COLUMN_TAG_NAME and Tags.COLUMN_TAG_NAME name label columns of different tables. The
     * holder prefix is what tells them apart.
     */
    public static class Recent extends RecentSearchContract {
        public static final String COLUMN_IS_TAG = RecentSearchContract.COLUMN_FROM_TAG;
        public static final String COLUMN_TAG_NAME = RecentSearchContract.COLUMN_LABEL;
    }
}
