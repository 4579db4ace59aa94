/*
 * Holds the reply to a related-tags request: a map of coverImages with string keys and values, a
 * list of similar strings, a list of related integers and the searchTerm.
 */
package com.telvetra.personalphotos.service.api.model;

import java.util.HashMap;
import java.util.List;

public class RelatedResponse extends Response {
    /**
     * Declared as HashMap, so Gson fills it with a HashMap when the JSON holds an object here.
     */
    HashMap<String, String> coverImages;
    List<String> similar;
    List<Integer> related;
    String searchTerm;

    public HashMap<String, String> getCoverImages() {
        return coverImages;
    }

    public List<Integer> getRelated() {
        return related;
    }

    public String getSearchTerm() {
        return searchTerm;
    }

    public List<String> getSimilar() {
        return similar;
    }

    /**
     * Always true, so isSuccess reduces to whatever setRequestStatus last set; a new instance
     * reports false until then.
     */
    @Override
    protected boolean isValidResponse() {
        return true;
    }

    public void setCoverImages(final HashMap<String, String> coverImages) {
        this.coverImages = coverImages;
    }

    public void setRelated(final List<Integer> related) {
        this.related = related;
    }

    public void setSearchTerm(final String searchTerm) {
        this.searchTerm = searchTerm;
    }

    public void setSimilar(final List<String> similar) {
        this.similar = similar;
    }

    @Override
    public String toString() {
        return "RelatedResponse{" +
                "coverImages=" + coverImages +
                ", similar=" + similar +
                ", related=" + related +
                ", searchTerm='" + searchTerm + '\'' +
                '}';
    }
}
