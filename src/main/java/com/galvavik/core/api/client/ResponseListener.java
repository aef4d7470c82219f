package com.galvavik.core.api.client;

import com.galvavik.core.api.result.ResultData;
import com.galvavik.core.api.result.ResultStatus;

/**
 * Receives the outcome of an asynchronous request: the parsed result, the failing status the
 * server sent, or a transport/parse error.
 */
public interface ResponseListener<T extends ResultData> {

    void onResponse(T data);

    void onFailure(ResultStatus resultStatus);

    void onFailure(Error error);
}
