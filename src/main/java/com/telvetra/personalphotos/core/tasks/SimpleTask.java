/*
 * Task adapter that does no work of its own and routes the outcome to a SimpleCallback.
 * postExecute sends a non-null throwable to onException and otherwise passes the data to
 * onSuccess.
 */
package com.telvetra.personalphotos.core.tasks;

import com.telvetra.personalphotos.service.taskrunner.Task;

public class SimpleTask<T> implements Task<T> {

    private SimpleCallback<T> callback;

    public SimpleTask(SimpleCallback<T> callback) {
        this.callback = callback;
    }


    @Override
    public T call() throws Exception {
        // Returns null, so onSuccess receives null unless a subclass overrides call.
        return null;
    }

    @Override
    public void preExecute() throws Exception {

    }

    @Override
    public void postExecute(T data, Throwable e) {
        if (e != null) {
            callback.onException(e);
        }else{
            callback.onSuccess(data);
        }

    }

    @Override
    public int getId() {
        return -1;
    }

    @Override
    public void cancel() {

    }
}
