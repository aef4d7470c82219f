package com.galvavik.core.api.result;

import java.io.Serializable;

/**
 * Marks the types a request's response body is parsed into.
 */
public interface ResultData extends Serializable {
}
