/*
 * Asks the related-tags endpoint for tags related to a search term, sending the term's words as a
 * JSON keywords array and returning the parsed response tagged with the original term.
 */
package com.telvetra.personalphotos.service.api;

import com.github.kevinsawicki.http.HttpRequest;
import com.telvetra.personalphotos.common.logger.Logger;
import com.telvetra.personalphotos.service.ServiceConstants;
import com.telvetra.personalphotos.service.api.model.RelatedRequest;
import com.telvetra.personalphotos.service.api.model.RelatedResponse;
import com.telvetra.personalphotos.service.utils.ServiceUtils;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class RelatedSearchAPI extends BaseAPITask<RelatedResponse> {

    public static final String TAG = SearchAPI.class.getSimpleName();
    private RelatedRequest mSearchTerm;

    public RelatedSearchAPI(RelatedRequest request, APICallback<RelatedResponse> callback) {
        super(callback);
        this.mSearchTerm = request;
    }

    @Override
    protected RelatedResponse executeAPI() throws Exception {
        // The words stay URL-encoded in the keywords, e.g. "a&b c" becomes ["a%26b", "c"];
        // repeated inner spaces yield empty keywords, as "a  b" gives ["a", "", "b"].
        String query = URLEncoder.encode(mSearchTerm.getSearchTerm());

        String url = ServiceConstants.getURL(true) + "tags/related";
        Logger.d("Flow", url);
        // the encoded query has spaces as '+', so each word becomes a keyword
        JSONArray keywords = new JSONArray();
        String[] queries = query.split("\\+");
        for(String q : queries){
            keywords.put(q);
        }
        JSONObject object = new JSONObject();
        object.put("keywords", keywords);

        HttpRequest httpReq =
                HttpRequest.get(url)
                        .headers(getHeaders())
                        .userAgent(getUserAgent())
                        .acceptJson()
                        .contentType("application/json")
                        .connectTimeout(getConnectionTimeout());
        httpReq.getConnection().setReadTimeout(getReadTimeout());
        // The keywords travel in the request body via send, not in the URL.
        HttpRequest resp = httpReq.send(object.toString());


        RelatedResponse response = null;
        // Non-200 replies are logged by isOK and return null, which postExecute reports as
        // CLIENT_ERROR.
        if (isOK(resp)) {
            String body = resp.body();
            Logger.d("Search", "Related response: " + body);
            response = ServiceUtils.getGson().fromJson(body, RelatedResponse.class);
            response.setRequestStatus(true);
            // The unencoded original term is stored on the response, not the split keywords.
            response.setSearchTerm(mSearchTerm.getSearchTerm());
        }
        return response;
    }
}
