/*
 * Loads values for a cache, either one key or a list of keys per call. Both calls may throw
 * APIException.
 */
package com.galvavik.core.api.cache;

import com.galvavik.core.api.client.APIException;

import java.util.List;
import java.util.Map;

/**
 * The data source behind a BatchCacheBuilder.
 */
public interface BatchCache<K, V> {

    V getOneFromAPI(K key) throws APIException;

    Map<K, V> getBatchFromAPI(List<K> items) throws APIException;
}
