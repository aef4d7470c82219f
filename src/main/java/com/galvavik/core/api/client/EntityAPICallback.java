/*
 * Same shape as APICallback: the data on success, an Error on failure.
 */
package com.galvavik.core.api.client;

public interface EntityAPICallback<T> {

    void onSuccess(T data);

    void onFailure(Error error);
}
