package com.galvavik.core.api.client;

/**
 * Thrown by the remote APIs when a request cannot be made or the server reports a failure.
 */
public class APIException extends Exception {

    private static final long serialVersionUID = 1L;

    public APIException(String message) {
        super(message);
    }
}
