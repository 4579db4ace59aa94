/*
 * Base for one-shot HTTP tasks run by a task runner: preExecute runs first, call invokes the
 * subclass's executeAPI, and postExecute turns the result into a callback outcome. Helpers build
 * GET, POST and DELETE requests against the configured endpoint with the shared headers, user
 * agent and timeouts read from ServiceManager. A null result means failure: postExecute reports it
 * as CLIENT_ERROR, so subclasses return null for non-success replies.
 */
package com.telvetra.personalphotos.service.api;

import com.github.kevinsawicki.http.HttpRequest;
import com.telvetra.personalphotos.common.logger.Logger;
import com.telvetra.personalphotos.service.ServiceManager;
import com.telvetra.personalphotos.service.api.model.Request;
import com.telvetra.personalphotos.service.api.model.Response;
import com.telvetra.personalphotos.service.taskrunner.Task;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;

public abstract class BaseAPITask<R extends Response> implements Task<R> {

    /**
     * Cleared when preExecute fails, so a later cancel does not add a CANCELLED failure after the
     * exception was already reported.
     */
    private boolean canCancelExecute = true;
    protected APICallback<R> callback;

    protected BaseAPITask(APICallback<R> callback) {
        // The callback is required because every outcome path calls it without a null check.
        if (callback == null) {
            throw new IllegalArgumentException("callback cannot be null");
        }
        this.callback = callback;
    }

    protected HttpRequest DELETE(Request req) {

        HttpRequest request =
                HttpRequest.delete(getEndPoint(req))
                        .headers(getHeaders())
                        .userAgent(getUserAgent())
                        .connectTimeout(getConnectionTimeout());
        // Read timeout goes straight onto the underlying connection; both timeouts are in
        // milliseconds.
        request.getConnection().setReadTimeout(getReadTimeout());
        return request;
    }

    protected HttpRequest GET(Request req) {

        HttpRequest request =
                HttpRequest.get(getEndPoint(req))
                        .headers(getHeaders())
                        .userAgent(getUserAgent())
                        .connectTimeout(getConnectionTimeout());
        request.getConnection().setReadTimeout(getReadTimeout());
        return request;
    }

    protected HttpRequest POST(Request req) {

        HttpRequest request =
                HttpRequest.post(getEndPoint(req))
                        .headers(getHeaders())
                        .userAgent(getUserAgent())
                        .connectTimeout(getConnectionTimeout());
        request.getConnection().setReadTimeout(getReadTimeout());
        return request;
    }

    @Override
    public R call() {
        Logger.d("Flow", "executing task");
        R r = null;
        // Exceptions from executeAPI are logged and sent to onException, and null is returned; if
        // the runner then passes that null to postExecute with no throwable, the callback also
        // receives a CLIENT_ERROR failure.
        try {
            r = executeAPI();
        } catch (Exception e) {
            Logger.e("Task Exception", "Stack:", e);
            e.printStackTrace();
            callback.onException(e);
        }
        return r;

    }

    @Override
    public void cancel() {
        if (canCancelExecute) {
            callback.onAPIFailure(new FailureResponse(FailureReason.CANCELLED));
        }
    }

    protected abstract R executeAPI() throws Exception;

    public APICallback<R> getAPICallback() {
        return callback;
    }

    protected int getConnectionTimeout() { // connection timeout in milliseconds
        // Config holds seconds; e.g. 30 becomes 30000 ms.
        return ServiceManager.getInstance(null).getServiceConfig().getConnectionTimeout() *
                1000;
    }

    protected String getEndPoint(Request req) {

        // Base endpoint and request path are joined with no separator added.
        String endPoint = ServiceManager.getInstance(null).getServiceConfig().getEndpoint() + req.getRequestPath();

        Logger.i("Network", "Calling API: " + endPoint);
        return endPoint;
    }

    protected Map<String, String> getHeaders() {
        return ServiceManager.getInstance(null).getHeaders();
    }

    @Override
    public int getId() {
        // -1 unless a subclass overrides it.
        return -1;
    }

    protected int getReadTimeout() {  // read timeout in milliseconds
        return ServiceManager.getInstance(null).getServiceConfig().getSocketReadTimeout() *
                1000;
    }

    public BufferedReader getReader(HttpRequest request) throws IOException {
        // Reads the response body with the platform default charset; the caller is left to close
        // the reader.
        BufferedReader reader = new BufferedReader(new InputStreamReader(request.getConnection().getInputStream()));
        return reader;

    }

    protected String getUserAgent() {
        return ServiceManager.getInstance(null).getUserAgent();
    }

    protected boolean isOK(HttpRequest request) throws Exception {
        // HttpRequest.ok() is true only for status 200, so any other code, including 201 or 204,
        // is logged and reported as not OK.
        boolean isOk = request.ok();
        if (!isOk) {
            Logger.e("Network", "Request failed with: " + request.code() + " for: " + request.url());
        }
        return isOk;
    }

    @Override
    public void postExecute(R result, Throwable throwable) {
        // A throwable wins over any result; otherwise a non-null result is a success and null is a
        // CLIENT_ERROR failure.
        if (throwable != null) {
            callback.onException(throwable);
        } else if (result != null) {
            callback.onAPISuccess(result);

        } else {
            callback.onAPIFailure(new FailureResponse(FailureReason.CLIENT_ERROR));
        }
    }

    @Override
    public void preExecute() throws Exception {
        try {
            preExecuteImpl();
        } catch (Exception e) {
            canCancelExecute = false;
            Logger.e("UPLOAD_EXCEPTION", "preExecute: Stack:");
            e.printStackTrace();
            callback.onException(e);
            // Rethrown after notifying the callback so the runner also sees the failure.
            throw e;
        }
    }

    /**
     * Hook for subclass setup before the request; the base only logs. Exceptions thrown here take
     * the preExecute failure path.
     */
    public void preExecuteImpl() throws Exception {
        Logger.d("Flow", "BaseApiTask: Entering pre execute");
    }


}
