/*
 * Callback through which search code pushes state to a search screen: recent searches, suggested
 * and related tags, suggestions, list or grid results, or a no-result signal. It also receives
 * user picks, either a result with its stream id, search text, image lists, source flag and
 * position, or a tag with its position, value and type.
 */
package com.telvetra.personalphotos.core.callbacks;

import com.telvetra.personalphotos.data.db.model.RecentSearch;
import com.telvetra.personalphotos.data.db.model.Suggestions;
import com.telvetra.personalphotos.data.db.model.Tag;
import com.telvetra.personalphotos.service.api.model.PopulatedSearchResult;

import java.util.ArrayList;
import java.util.List;

public interface SearchCallback {
    void setRecentSuggestions(List<RecentSearch> suggestions);

    void showSuggestedTags(List<Tag> tags);

    void showRelatedTags(List<Tag> tags);

    void setSuggestions(List<Suggestions> suggestions);

    void setListResults(List<PopulatedSearchResult> results);

    void setGridResults(List<PopulatedSearchResult> results);

    void showNoResult();

    void onSearchResultSelected(String streamId, String searchText,
                                ArrayList<String> images, ArrayList<String> additionalImages, boolean fromAdapter,
            int position);

    void onTagSelected(int position, String tagValue, String tagType);
}
