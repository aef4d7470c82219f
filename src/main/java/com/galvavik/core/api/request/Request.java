package com.galvavik.core.api.request;

/**
 * Marks the objects sent as a request body.
 */
public interface Request {
}
