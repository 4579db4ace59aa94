/*
 * Runs one tag search against the server and turns the reply into a SearchResponse. executeAPI
 * builds a GET URL from the base URL and the URL-encoded query, then applies headers, user agent
 * and timeouts. On an accepted status it parses the JSON body with Gson, stamps the request id and
 * query on the result and sorts it. Otherwise it reports a FailureResponse with the same id
 * through the callback and returns null.
 */
package com.telvetra.personalphotos.service.api;

import com.github.kevinsawicki.http.HttpRequest;
import com.telvetra.personalphotos.common.logger.Logger;
import com.telvetra.personalphotos.service.ServiceConstants;
import com.telvetra.personalphotos.service.api.model.SearchRequest;
import com.telvetra.personalphotos.service.api.model.SearchResponse;
import com.telvetra.personalphotos.service.utils.ServiceUtils;

import java.net.URLEncoder;
import java.util.Collections;

/**
 * API for searching photos by tag
 *
 */
public class SearchAPI extends BaseAPITask<SearchResponse> {

    public static final String TAG = SearchAPI.class.getSimpleName();

    private SearchRequest mSearchTerm;
    /**
     * Copied onto both the success response and the failure response, so the caller can match a
     * reply to the search that produced it.
     */
    int requestId;

    public SearchAPI(SearchRequest searchTerm, APICallback<SearchResponse> callback, int requestId) {
        super(callback);
        mSearchTerm = searchTerm;
        this.requestId = requestId;
    }


    @Override
    protected SearchResponse executeAPI() throws Exception {
        final String url = ServiceConstants.getURL(true)+"tags/search?q=" + URLEncoder.encode(mSearchTerm.getSearchTerm());
        Logger.d("SearchAPIFlow", url);
        SearchResponse apiResponse = null;
        HttpRequest request = HttpRequest.get(url)
                .headers(getHeaders())
                .userAgent(getUserAgent())
                .connectTimeout(getConnectionTimeout());
        request.getConnection().setReadTimeout(getReadTimeout());

        if (isOK(request)) {
            final String response = request.body();
            Logger.d("SearchAPIFlow", "Search response: " + response);
            apiResponse = ServiceUtils.getGson().fromJson(response, SearchResponse.class);
            apiResponse.setReqId(requestId);
            apiResponse.setQuery(mSearchTerm.getSearchTerm());
            apiResponse.setRequestStatus(true);

            if (apiResponse.getImagesResult()!=null) {
                // Sorting uses SearchResult.compareTo, so scores 0.2, 0.9, 0.5 end up as 0.9, 0.5,
                // 0.2; a missing list stays null.
                Collections.sort(apiResponse.getImagesResult());
            }

        } else {
            Logger.d("SearchAPIFlow", "Search fail: " + request.code());
            final FailureResponse failureResponse = new FailureResponse(FailureReason.SERVER_ERROR);
            failureResponse.setRequstId(requestId);
            callback.onAPIFailure(failureResponse);
        }

        return apiResponse;

    }




}
