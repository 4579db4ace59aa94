/*
 * Keeps the available source and type filters alongside the subsets that have been chosen,
 * building the available ones from MediaSource and FileType lists. Membership in the chosen sets
 * and each filter's isSelected flag are tracked separately. chooseX and unChooseX touch only the
 * sets, while selectAll and deselectAll update both. The chosen sets can be exported as strings of
 * enum ordinals.
 */
package com.telvetra.personalphotos.ui.model;

import com.telvetra.personalphotos.common.model.FileType;
import com.telvetra.personalphotos.common.utils.CommonUtils;
import com.telvetra.personalphotos.data.db.enums.MediaSource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ContentFilterHolder implements Serializable {

    /**
     * Holds the available sources and dedupes through ContentFilter equality, which for
     * SourceFilter compares the source's constant name.
     */
    private Set<SourceFilter> mediaSourceFilterHashSet;
    private Set<SourceFilter> chosenMediaSourceFilterHashSet;
    private Set<TypeFilter> typeFilterHashSet;
    private Set<TypeFilter> chosenTypeFilterHashSet;

    public ContentFilterHolder() {

        mediaSourceFilterHashSet = new HashSet<SourceFilter>();
        chosenMediaSourceFilterHashSet = new HashSet<SourceFilter>();
        typeFilterHashSet = new HashSet<TypeFilter>();
        chosenTypeFilterHashSet = new HashSet<TypeFilter>();
    }

    /**
     * A null list is ignored, and adding a source already present leaves the set unchanged.
     */
    public void addSources(List<MediaSource> mediaSources) {
        if (mediaSources != null) {
            for (MediaSource mediaSource : mediaSources) {
                mediaSourceFilterHashSet.add(new SourceFilter(mediaSource));
            }
        }
    }

    public void addTypes(List<FileType> fileTypes) {
        if (fileTypes != null) {
            for (FileType fileType : fileTypes) {
                // TypeFilter compares by FileType, so repeated types collapse to one entry.
                typeFilterHashSet.add(new TypeFilter(fileType));
            }
        }
    }

    /**
     * Only membership changes here; the caller must set the filter's selected flag itself.
     */
    public void chooseSource(SourceFilter sourceFilter) {
        chosenMediaSourceFilterHashSet.add(sourceFilter);
    }

    public void chooseType(TypeFilter typeFilter) {
        chosenTypeFilterHashSet.add(typeFilter);
    }

    public void deselectAll() {
        // Flags are cleared before the set is emptied, because after clear the holder no longer
        // reaches these filters.
        for (SourceFilter contentFilter : chosenMediaSourceFilterHashSet) {
            contentFilter.setSelected(false);
        }
        chosenMediaSourceFilterHashSet.clear();
        for (TypeFilter contentFilter : chosenTypeFilterHashSet) {
            contentFilter.setSelected(false);
        }
        chosenTypeFilterHashSet.clear();
    }

    public Set<SourceFilter> getAllSourceFilters() {
        return mediaSourceFilterHashSet;
    }

    public Set<TypeFilter> getAllTypeFilters() {
        return typeFilterHashSet;
    }

    /**
     * Compares set sizes only. With 3 of 3 sources and 0 of 0 types chosen it returns true. With
     * no sources available it returns false, whatever the types.
     */
    public boolean isAllSelected() {
        boolean sourceFiltersSelected = chosenMediaSourceFilterHashSet.size() == mediaSourceFilterHashSet.size();
        boolean typeFiltersSelected = chosenTypeFilterHashSet.size() == typeFilterHashSet.size();

        boolean hasItemToSelect = (mediaSourceFilterHashSet.size() == 0 ? false : true);

        return (sourceFiltersSelected && typeFiltersSelected) && hasItemToSelect;
    }

    public void selectAll() {
        chosenMediaSourceFilterHashSet.clear();
        // The chosen set now holds the same objects as the available set, so the flags set below
        // also show through getAllSourceFilters.
        chosenMediaSourceFilterHashSet.addAll(mediaSourceFilterHashSet);
        for (SourceFilter contentFilter : chosenMediaSourceFilterHashSet) {
            contentFilter.setSelected(true);
        }

        chosenTypeFilterHashSet.clear();
        chosenTypeFilterHashSet.addAll(typeFilterHashSet);
        for (TypeFilter contentFilter : chosenTypeFilterHashSet) {
            contentFilter.setSelected(true);
        }
    }

    @Override
    public String toString() {
        return "ContentFilterHolder{" +
                "mediaSourceFilterHashSet=" + mediaSourceFilterHashSet +
                ", chosenMediaSourceFilterHashSet=" + chosenMediaSourceFilterHashSet +
                ", typeFilterHashSet=" + typeFilterHashSet +
                ", chosenTypeFilterHashSet=" + chosenTypeFilterHashSet +
                '}';
    }

    /**
     * Removal goes by equals, so a separate SourceFilter with the same source also removes the
     * entry.
     */
    public void unChooseSource(SourceFilter sourceFilter) {
        chosenMediaSourceFilterHashSet.remove(sourceFilter);
    }

    public void unChooseType(TypeFilter typeFilter) {
        chosenTypeFilterHashSet.remove(typeFilter);
    }

    /**
     * Returns the live set, so changes made by the caller change the holder.
     */
    public Set<SourceFilter> getChosenSources() {
        return chosenMediaSourceFilterHashSet;
    }

    public Set<TypeFilter> getChosenTypes() {
        return chosenTypeFilterHashSet;
    }

    public String getChosenSourcesAsString() {
        List<Integer> stringList = new ArrayList<Integer>();

        for (SourceFilter sourceFilter : chosenMediaSourceFilterHashSet) {
            // Ordinals follow HashSet iteration order, which is unspecified, and they change if
            // MediaSource constants are reordered.
            stringList.add(sourceFilter.getSource().ordinal());
        }

        return CommonUtils.listToStringedList(new ArrayList<Integer>(stringList));
    }

    public String getChosenTypesAsString() {
        List<Integer> stringList = new ArrayList<Integer>();

        for (TypeFilter typeFilter : chosenTypeFilterHashSet) {
            // Uses the same ordinal encoding, here for FileType.
            stringList.add(typeFilter.getType().ordinal());
        }

        return CommonUtils.listToStringedList(new ArrayList<Integer>(stringList));
    }
}
