/*
 * Holds a tag search reply. Gson fills attributes and imagesResult from the JSON, while SearchAPI
 * sets query, reqId and the success flag afterwards. sortResults splits imagesResult into grid and
 * list results by type and orders each by descending score.
 */
package com.telvetra.personalphotos.service.api.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchResponse  extends Response {


    private String query;
    private SearchAttributes attributes;
    private List<SearchResult> imagesResult;
    /**
     * Both start empty rather than null, so sortResults can append to them and a reply without
     * these keys still offers empty lists.
     */
    private List<SearchResult> listResults = new ArrayList<>();
    private List<SearchResult> gridResults = new ArrayList<>();

    private int reqId;

    public SearchAttributes getAttributes() {
        return attributes;
    }

    public List<SearchResult> getGridResults() {
        return gridResults;
    }

    public List<SearchResult> getImagesResult() {
        return imagesResult;
    }

    public List<SearchResult> getListResults() {
        return listResults;
    }

    public String getQuery() {
        return query;
    }

    public int getReqId() {
        return reqId;
    }


    @Override
    protected boolean isValidResponse() {
        return true;
    }

    public void setAttributes(final SearchAttributes attributes) {
        this.attributes = attributes;
    }

    public void setImagesResult(final List<SearchResult> imagesResult) {
        this.imagesResult = imagesResult;
    }

    public void setQuery(final String query) {
        this.query = query;
    }

    public void setReqId(final int reqId) {
        this.reqId = reqId;
    }


    /**
     * Requires imagesResult to be non-null, or the loop throws NullPointerException. Each call
     * appends again without clearing, so a second call holds every result twice. Example: type 1
     * entries with scores 0.3 and 0.8 give a grid of [0.8, 0.3], and a type 2 entry goes to the
     * list.
     */
    public void sortResults() {
        for (SearchResult result : getImagesResult()){
            // type 1 is shown as a grid, everything else as a list
            if (result.getType() == 1){
                gridResults.add(result);
            }
            else{
                listResults.add(result);
            }
            Collections.sort(gridResults);
            Collections.sort(listResults);
        }

    }

    @Override
    public String toString() {
        return "SearchResponse{" +
                "query='" + query + '\'' +
                ", attributes=" + attributes +
                ", imagesResult=" + imagesResult +
                ", listResults=" + listResults +
                ", gridResults=" + gridResults +
                '}';
    }
}
