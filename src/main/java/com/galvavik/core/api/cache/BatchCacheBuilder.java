/*
 * Fluent wrapper that takes size and expiry settings, builds a Guava cache with them, and sends
 * source fetches to a supplied BatchCache. Settings must be applied before build, or before the
 * first getDataCache call, because the cache is created once and later setter calls do not change
 * it. Without a BatchCache both fetch methods return null, so lookups find nothing and nothing is
 * cached.
 */
package com.galvavik.core.api.cache;

import com.galvavik.core.api.client.APIException;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class BatchCacheBuilder<K, V> extends AbstractBatchCacheService<K, V>{

    BatchCache<K, V> batchCache;

    private Cache<K, V> dataCache;

    /**
     * Returns a raw type, so the caller's assignment decides the key and value types.
     */
    public static BatchCacheBuilder newBuilder() {
        return new BatchCacheBuilder();
    }

    public BatchCacheBuilder<K, V> maximumSize(long maximumSize){
        setMaximumSize(maximumSize);
        return this;
    }
    public BatchCacheBuilder<K, V> initialCapacity(int initialCapacity){
        setInitialCapacity(initialCapacity);
        return this;
    }
    public BatchCacheBuilder<K, V> cacheSeconds(int cacheSeconds){
        setCacheSeconds(cacheSeconds);
        return this;
    }


    public BatchCacheBuilder<K, V> build(BatchCache<K, V> batchCache){
        // Entries expire cacheSeconds after each write (600 by default), and maximumSize caps how
        // many are kept before eviction.
        this.dataCache = CacheBuilder.newBuilder()
                .maximumSize(getMaximumSize())
                .expireAfterWrite(getCacheSeconds(), TimeUnit.SECONDS)
                .initialCapacity(getInitialCapacity())
                .build(
                        new CacheLoader<K,V>(){
                            // This loader runs only through the LoadingCache get path. The base
                            // class reads with getIfPresent, which never triggers it.
                            public V load(K k) throws APIException {
                                return BatchCacheBuilder.this.getOne(k);
                            }
                        });
        this.batchCache = batchCache;
        return this;
    }


    @Override
    public V getOneFromAPI(K key) throws APIException {
        return batchCache==null ? null : batchCache.getOneFromAPI(key);
    }

    @Override
    public Map<K, V> getBatchFromAPI(List<K> items) throws APIException {
        return batchCache==null ? null : batchCache.getBatchFromAPI(items);
    }

    @Override
    public Cache<K, V> getDataCache() {
        // When build was never called, the same cache is built on first use so the base class has
        // one to work with.
        if(dataCache==null){
            this.dataCache = CacheBuilder.newBuilder()
                    .maximumSize(getMaximumSize())
                    .expireAfterWrite(getCacheSeconds(), TimeUnit.SECONDS)
                    .initialCapacity(getInitialCapacity())
                    .build(
                            new CacheLoader<K,V>(){
                                public V load(K k) throws APIException {
                                    return BatchCacheBuilder.this.getOne(k);
                                }
                            });
        }
        return dataCache;
    }
}
