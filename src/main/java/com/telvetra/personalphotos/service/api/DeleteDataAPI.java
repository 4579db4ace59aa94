/*
 * Sends an account data delete as an HTTP DELETE with its own header set, and on a 200 reply
 * parses the body, marks it successful and wipes local app data.
 */
package com.telvetra.personalphotos.service.api;

import android.content.Context;

import com.github.kevinsawicki.http.HttpRequest;
import com.telvetra.personalphotos.common.utils.FileUtils;
import com.telvetra.personalphotos.common.utils.OSUtils;
import com.telvetra.personalphotos.service.api.model.DeleteDataRequest;
import com.telvetra.personalphotos.service.api.model.DeleteDataResponse;
import com.telvetra.personalphotos.service.utils.ServiceUtils;

import java.util.HashMap;
import java.util.Map;

public class DeleteDataAPI extends BaseAPITask<DeleteDataResponse> {
    private static final String TAG = DeleteDataAPI.class.getSimpleName();
    private DeleteDataRequest request;
    private Context context;
    public DeleteDataAPI(Context context, DeleteDataRequest request, APICallback<DeleteDataResponse> callback) {
        super(callback);
        this.request = request;
        this.context = context;
    }

    /**
     * Built per call and used instead of getHeaders, so the shared ServiceManager headers are not
     * sent; the user id comes from the request.
     */
    private Map<String, String> getUserHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("apiKey", "YOUR_API_KEY");
        headers.put("appVersion", OSUtils.getPPAppVersionName(context));
        headers.put("uId", request.getUserId());
        headers.put("scc", OSUtils.getSCC(context));
        headers.put("ncc", OSUtils.getNCC(context));

        return headers;
    }

    @Override
    protected DeleteDataResponse executeAPI() throws Exception {
        HttpRequest httpReq =
                HttpRequest.delete(getEndPoint(request))
                        .headers(getUserHeaders())
                        .userAgent(getUserAgent())
                        .connectTimeout(getConnectionTimeout());

        httpReq.getConnection().setReadTimeout(getReadTimeout());
        DeleteDataResponse response = null;
        // Any status other than 200 returns null, which postExecute reports as CLIENT_ERROR, and
        // local data is left untouched.
        if (httpReq.ok()) {
            // If the body parses to null, setRequestStatus throws, call() reports the exception,
            // and local data is not cleared.
            response = ServiceUtils.getGson().fromJson(getReader(httpReq), DeleteDataResponse.class);
            response.setRequestStatus(true);
            FileUtils.clearApplicationData(context);
        }
        return response;
    }


}
