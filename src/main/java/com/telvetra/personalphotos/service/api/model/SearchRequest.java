/*
 * Carries the search term fixed at construction; SearchAPI reads it and URL-encodes it into the
 * query string.
 */
package com.telvetra.personalphotos.service.api.model;

public class SearchRequest extends Request {

    String searchTerm;

    public SearchRequest(String searchTerm) {
        this.searchTerm = searchTerm;
    }


    @Override
    public String getRequestPath() {
        return "/tags/search";
    }


    public String getSearchTerm() {
        return searchTerm;
    }
}
