package com.galvavik.core.api.cache;

import com.google.common.cache.Cache;

import java.util.List;
import java.util.Map;

/**
 * A cache in front of a data source that can be read one key or many keys at a time.
 */
public interface APIBatchCacheService<K, V> {

    Cache<K, V> getDataCache();

    V getOne(K key);

    Map<K, V> batchRequest(List<K> items);

    void invalidate(K key);

    void invalidateAll();

    void invalidate(List<K> keys);
}
