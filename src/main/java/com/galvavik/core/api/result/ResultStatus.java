/*
 * Serializable holder for a response's status code and message. Both are strings filled in by
 * setters.
 */
package com.galvavik.core.api.result;

import java.io.Serializable;

/**
 * The "status" part of a response: statuscode "0" means success.
 */
public class ResultStatus implements Serializable {

    /**
     * Fixed so that serialized instances stay readable after this class is recompiled.
     */
    private static final long serialVersionUID = 1L;

    private String statuscode;

    private String message;

    public String getStatuscode() {
        return statuscode;
    }

    public void setStatuscode(String statuscode) {
        this.statuscode = statuscode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
