/*
 * Keeps the state of the current photo search in one process-wide instance: the search tag, a
 * merged Cursor of matching pictures, a replacement label, a message, and whether results are
 * ranked by score. Both setSearchResults overloads build the Cursor from PicDAO queries and
 * overwrite the shared state. One works from a tag id and confidence levels, the other from image
 * hashes. Readers use the getters and hasSearchResults, and clearSearchResults resets the state.
 * An AtomicInteger hands out increasing request ids, starting from 1.
 */
package com.telvetra.personalphotos.core.managers;

import android.database.Cursor;
import android.database.MergeCursor;
import android.util.Log;

import com.telvetra.personalphotos.common.logger.Logger;
import com.telvetra.personalphotos.data.db.contracts.TagContract;
import com.telvetra.personalphotos.data.db.dao.DataManager;
import com.telvetra.personalphotos.data.db.dao.PicDAO;
import com.telvetra.personalphotos.data.db.dao.TagsDAO;
import com.telvetra.personalphotos.data.db.model.Tag;
import com.telvetra.personalphotos.service.api.model.SearchResult;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class SearchManager {

    private String currentMessage;
    private String currentReplacement = "";

    private Tag currentTag;
    /**
     * Each setSearchResults call replaces this cursor without closing the previous one, and
     * clearSearchResults sets it to null.
     */
    private Cursor cursor;
    private boolean sortedByScore;

    private static SearchManager searchManager;

    private AtomicInteger requsetId;

    public static SearchManager getInstance() {
        if (searchManager == null) {
            synchronized (SearchManager.class) {
                searchManager = new SearchManager();
                searchManager.requsetId = new AtomicInteger(0);
            }
        }
        return searchManager;
    }

    public void clearSearchResults() {
        Log.d("SearchFlow", "Clearing search results");
        // sortedByScore is left as it was, and currentMessage becomes an empty string rather than
        // null.
        currentTag = null;
        currentReplacement = "";
        cursor = null;
        currentMessage = "";
    }

    public String getCurrentMessage() {
        return currentMessage;
    }

    public String getCurrentReplacement() {
        return currentReplacement;
    }

    /**
     * Reads the counter without changing it. Comparing an id saved from getNewRequestId with this
     * value shows whether a newer id has been issued since.
     */
    public int getCurrentRequestId() {
        return requsetId.get();
    }

    public Cursor getCursor() {
        return cursor;
    }

    public int getNewRequestId() {
        return requsetId.incrementAndGet();
    }

    public Tag getSearchTag() {
        return currentTag;
    }

    public boolean hasReplacement() {
        return !currentReplacement.equals("");
    }

    public boolean hasSearchResults() {
        // After either setSearchResults call the cursor is a non-null MergeCursor, so this returns
        // true even when the cursor has no rows.
        return (currentTag != null && currentTag.getPictureList() != null) || cursor != null;
    }

    public boolean isSortedByScore() {
        return sortedByScore;
    }

    public void setCurrentMessage(String string) {
        this.currentMessage = string;
    }

    public void setCurrentTag(Tag tag) {
        this.currentTag = tag;
    }

    /**
     * With several ids, joins the tag labels with " and " and appends them to the existing
     * currentReplacement. For example, ids [3, 7] labelled cat and dog, on an empty value, give
     * "cat and dog". A single id replaces the value outright. An empty list throws
     * IndexOutOfBoundsException from get(0).
     */
    private void setReplacementText(List<Integer> replacementIds) {
        TagsDAO tagsDAO = DataManager.getTagsDAO(null);
        if (replacementIds.size() > 1) {
            for (int i = 0; i < replacementIds.size(); i++) {
                int replacementId = replacementIds.get(i);
                String tagString = tagsDAO.getLabelForTagId(replacementId);
                currentReplacement += tagString;
                if (i < replacementIds.size() - 1) {
                    currentReplacement += " and ";
                }
            }
        } else {
            String tagString = tagsDAO.getLabelForTagId(replacementIds.get(0));
            currentReplacement = tagString;
        }
    }

    public void setSearchResults(SearchResult result, String searchText, boolean sortedByScore) {

        Logger.d("SearchFlow", "setting search results");

        // Set replacement text
        currentReplacement = result.getName();

        // Set the search tag
        Tag tag = new Tag(searchText);
        currentTag = tag;

        PicDAO dao = DataManager.getPicDAO(null);
        this.sortedByScore = sortedByScore;
        // Score ordering queries only the first id in result.getTags(), so that list must not be
        // empty whenever either image list has entries. The image lists only decide whether to
        // query at all.
        if (sortedByScore) {
            if ((result.getImages() != null && result.getImages().size() > 0)
                    || (result.getAdditionalImages() != null && result
                            .getAdditionalImages().size() > 0)) {
                // Pictures of the first tag, confidence 1 followed by confidence 0
                Cursor confCursor = dao
                        .getPicturesAsCursorByTagIDAndConf(result.getTags()
                                .get(0), 1,
                                TagContract.ORDER_BY.SCORE, "", "");
                Cursor addConfCursor = dao
                        .getPicturesAsCursorByTagIDAndConf(result.getTags()
                                .get(0), 0,
                                TagContract.ORDER_BY.SCORE, "", "");
                // The MergeCursor yields all confidence-1 rows before any confidence-0 rows, each
                // group in SCORE order.
                Cursor[] cursors = new Cursor[] {confCursor, addConfCursor};
                cursor = new MergeCursor(cursors);
            } else {
                // This branch is reached only when both lists are null or empty. MergeCursor reads
                // its first cursor, so it gets one null cursor, which it skips: the result is empty.
                cursor = new MergeCursor(new Cursor[] {null});
            }

        } else {
            // Without score ordering, the DAO sorts each hash list separately, so rows for images
            // always come before rows for additional images.
            Cursor confCursor = dao.getSortedImagesByHashAsCursor(
                    result.getImages(), sortedByScore);
            Cursor addConfCursor = dao.getSortedImagesByHashAsCursor(
                    result.getAdditionalImages(), sortedByScore);
            Cursor[] cursors = new Cursor[] {confCursor, addConfCursor};
            cursor = new MergeCursor(cursors);
        }

        currentMessage = result.getMessage();
    }
    
    /**
     * Unlike the SearchResult overload, this leaves currentReplacement and currentMessage as the
     * previous search set them. Both lists must be non-null because their sizes are read.
     */
    public void setSearchResults(List<String> images, List<String> additionalImages, String query, boolean sortedByScore) {
        Logger.d("SearchFlow", "single tag search results set for query: " + query);

        this.sortedByScore = sortedByScore;
        // Set the search tag
        Tag tag = new Tag(query);
        currentTag = tag;

        PicDAO dao = DataManager.getPicDAO(null);
        if (sortedByScore) {
            // One cursor per hash keeps the caller's order: images [a, b] and additional [c] give
            // three cursors, read a, b, c. Two empty lists give a zero-length array and an empty
            // MergeCursor.
            Cursor[] cursorsList = new Cursor[images.size() + additionalImages.size()];
            int i = 0;
            for (String hash : images) {
                cursorsList[i] = dao.getPictureCursorByHash(hash);
                i++;
            }
            for (String hash : additionalImages) {
                cursorsList[i] = dao.getPictureCursorByHash(hash);
                i++;
            }
            cursor = new MergeCursor(cursorsList);
        } else {
            Cursor confCursor = dao.getSortedImagesByHashAsCursor(
                    images, sortedByScore);
            Cursor addConfCursor = dao.getSortedImagesByHashAsCursor(
                    additionalImages, sortedByScore);
            Cursor[] cursors = new Cursor[] {confCursor, addConfCursor};
            cursor = new MergeCursor(cursors);
        }
    }

}
