/*
 * Gives the contract a Presenter base type: a WeakHolder over HolderTarget.
 */
package com.media.resource;

public interface ResourceContract {

    abstract class Presenter extends WeakHolder<HolderTarget> {
    }
}
