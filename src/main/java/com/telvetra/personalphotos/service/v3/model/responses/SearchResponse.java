/*
 * Parses a search reply into a list of image results and one SearchAttributes object, read from
 * the keys "imagesResult" and "attributes".
 */
package com.telvetra.personalphotos.service.v3.model.responses;

import com.telvetra.personalphotos.service.v3.model.ImageResult;
import com.telvetra.personalphotos.service.v3.model.SearchAttributes;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings("unused")
public class SearchResponse {

    public static final String IMAGES_RESULT = "imagesResult",
    ATTRIBUTES = "attributes";
    /**
     * Either value is null when its key is absent, so callers must check before they iterate or
     * read attributes.
     */
    @SerializedName(IMAGES_RESULT) private List<ImageResult> imageResultList;
    @SerializedName(ATTRIBUTES) private SearchAttributes searchAttributes;

    public List<ImageResult> getImageResultList() {
        return imageResultList;
    }

    public SearchAttributes getSearchAttributes() {
        return searchAttributes;
    }
}
