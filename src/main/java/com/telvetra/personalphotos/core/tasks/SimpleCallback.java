/*
 * Callback pair for a task result: implementing onSuccess is required, while overriding
 * onException is optional.
 */
package com.telvetra.personalphotos.core.tasks;

public abstract class SimpleCallback<T> {

    public abstract void onSuccess(T data);


    public void onException(Throwable th){
    }
}
