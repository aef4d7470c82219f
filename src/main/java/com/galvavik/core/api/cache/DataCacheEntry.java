package com.galvavik.core.api.cache;

import java.util.Date;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * One DataCache slot: a pending load or a value set directly, stamped with its creation time.
 */
public class DataCacheEntry<K, V> {

    private final K key;

    private final Date timestamp = new Date();

    private Future<V> future;

    private V data;

    private boolean loaded;

    public DataCacheEntry(K key, Future<V> future) {
        this.key = key;
        this.future = future;
    }

    public K getKey() {
        return key;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    /**
     * Waits for the pending load the first time; a failed load throws IllegalStateException.
     */
    public V getData() {
        if (!loaded && future != null) {
            try {
                data = future.get();
                loaded = true;
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            } catch (ExecutionException e) {
                throw new IllegalStateException(e.getCause());
            }
        }
        return data;
    }

    public void setData(V data) {
        this.data = data;
        this.loaded = true;
    }
}
