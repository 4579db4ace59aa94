/*
 * Carries a search term fixed at construction for a request on path "/tags/related"; no setter
 * exists.
 */
package com.telvetra.personalphotos.service.api.model;

public class RelatedRequest extends Request {
    String searchTerm;

    public RelatedRequest(String searchTerm) {
        this.searchTerm = searchTerm;
    }

    @Override
    public String getRequestPath() {
        return "/tags/related";
    }

    public String getSearchTerm() {
        return searchTerm;
    }
}
