/*
 * Receives an asynchronous call's data on success, or an Error on failure.
 */
package com.galvavik.core.api.client;

public interface APICallback<T> {

    void onSuccess(T data);

    void onFailure(Error error);
}
