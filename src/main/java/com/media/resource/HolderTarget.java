package com.media.resource;

/**
 * What a WeakHolder points at: something holding copied resources that it can let go of.
 */
public interface HolderTarget {
    void release();
}
