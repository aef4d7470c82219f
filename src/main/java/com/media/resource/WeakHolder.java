/*
 * Weakly references a target; get returns null when no reference is set or when the target has
 * been collected.
 */
package com.media.resource;

import java.lang.ref.WeakReference;

public class WeakHolder<T extends HolderTarget> {
    private WeakReference<T> ref;

    protected T get(){
        return ref!=null ? ref.get() : null;
    }

    public boolean isAlive(){
        return get()!=null;
    }
}
