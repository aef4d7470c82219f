package com.galvavik.core.api.client;

/**
 * An error handed to the callbacks: the server's status code (or the HTTP code) and its message.
 */
public class APIError extends Error {

    private static final long serialVersionUID = 1L;

    private String errorCode;

    private String message;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
