/*
 * Response data holding only a success flag. It is false until set, since a new instance starts
 * with the boolean default.
 */
package com.galvavik.core.api.result.data;

import com.galvavik.core.api.result.ResultData;

public class BooleanResultData implements ResultData {

    private static final long serialVersionUID = 1L;

    private boolean success;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
