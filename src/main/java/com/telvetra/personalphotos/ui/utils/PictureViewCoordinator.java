/*
 * Process-wide holder for the list a picture viewer pages through, plus the current index. It
 * holds either a Picture list or a mixed DisplayableMedia list; each setter clears the other list,
 * so getItem, getSize and remove check pictureList first and fall back to picsAndVids. Callers set
 * a list before reading it. The lists are stored by reference, so remove also changes the caller's
 * list.
 */
package com.telvetra.personalphotos.ui.utils;

import com.telvetra.personalphotos.data.db.model.DisplayableMedia;
import com.telvetra.personalphotos.data.db.model.Picture;

import java.util.List;

public class PictureViewCoordinator {

    private static PictureViewCoordinator instance;

    private List<Picture> pictureList;
    private List<DisplayableMedia> picsAndVids;
    private int index;
    private boolean isHigherFaList;

    private PictureViewCoordinator() {

    }

    public static final PictureViewCoordinator getInstance() {
        if (instance == null) {
            synchronized (PictureViewCoordinator.class) {
                instance = new PictureViewCoordinator();
            }
        }

        return instance;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Returns null when no list is set or when the index is past the end of the active list.
     */
    public DisplayableMedia getItem(int index) {
        if(pictureList != null && index < pictureList.size()) {
            return pictureList.get(index);
        }

        if(picsAndVids != null && index < picsAndVids.size() && index >= 0) {
            return picsAndVids.get(index);
        }
            return null;
    }

    public List<DisplayableMedia> getPicsAndVids() {
        return picsAndVids;
    }

    public List<Picture> getPictureList() {
        return pictureList;
    }

    public boolean isHigherFaList() {
        return isHigherFaList;
    }

    public int getSize() {
        if (pictureList != null) {
            return pictureList.size();
        } else if(picsAndVids != null &&  index < picsAndVids.size()){
            return picsAndVids.size(); }
        else return 0;
    }

    /**
     * Removes the item from the active list and returns it, or returns null when the index is past
     * the end of that list.
     */
    public DisplayableMedia remove(int index) {
        if(pictureList != null && index < pictureList.size())
            return pictureList.remove(index);
        if(picsAndVids != null && index < picsAndVids.size()) {
             return picsAndVids.remove(index);
        }
        return null;
    }

    /**
     * isHigherFaList is left unchanged here and keeps the value from the last setCurrentPictures
     * call.
     */
    public void setCurrentMedia(List<DisplayableMedia> mediaList, int index) {
        this.picsAndVids = mediaList;
        this.index = index;
        this.pictureList = null;
    }

    public void setCurrentPictures(List<Picture> pictureList, int index) {
        setCurrentPictures(pictureList, index, false);
    }

    /**
     * Only this method sets isHigherFaList; the two-argument overload passes false.
     */
    public void setCurrentPictures(List<Picture> pictureList, int index, boolean isHigherFaList) {
        this.pictureList = pictureList;
        this.index = index;
        this.picsAndVids = null;
        this.isHigherFaList = isHigherFaList;
    }

    public void setIndex(int index) {
        this.index = index;
    }

}
