/*
 * Base for read-through caches over a slower data source. Subclasses supply the Guava cache and
 * the single and batch fetches. This class answers lookups from the cache first, then fetches
 * misses from the source and stores what comes back. Batch requests split the missing keys into
 * chunks of batchSize and call the batch fetch once per chunk. Fetch failures are logged and
 * treated as absent keys, so callers get partial results or null rather than exceptions. The size,
 * capacity and expiry settings are only stored here for subclasses to read when they build their
 * cache.
 */
package com.galvavik.core.api.cache;

import com.galvavik.core.api.client.APIException;
import com.galvavik.services.api.util.CollectionUtils;
import com.google.common.cache.Cache;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractBatchCacheService<K, V> implements APIBatchCacheService<K, V> {

    private static final Logger logger = LoggerFactory.getLogger(AbstractBatchCacheService.class);

    private Integer cacheSeconds = 60 * 10; // 10分钟缓存过期时间
    private Integer batchSize = 100;  // 每批次的item数量
    private long maximumSize = 10000; // 最大缓存数
    private int initialCapacity = 1000; // 初始化缓存
    @Override
    public abstract Cache<K, V> getDataCache();

    /**
     * 只从缓存中读取单条数据，如缓存中不存在，则调用getOneFromAPI(自动进行缓存)
     * 如从数据源获取不到，或获取时发生异常，则返回null
     */
    @Override
    public V getOne(K key){
        try {
            // getDataCache is called on every access rather than held in a field, which lets a
            // subclass create the cache lazily.
            V data = getDataCache().getIfPresent(key);
            if(data!=null){
                return data;
            }
            data = getOneFromAPI(key);
            // A null from the source is not cached, so the next call for that key asks the source
            // again.
            if(data==null){
                return null;
            }else{
                getDataCache().put(key,data);
                return data;
            }
        } catch (APIException e) {
            logger.error("getOne error with ex={}",key,e);
        }
        return null;
    }

    /**
     * 批量获取数据源
     * 获取时，根据batchSize的大小，进行分批获取，对于未能成功获取的key视为获取不到
     */
    @Override
    public Map<K, V> batchRequest(List<K> items){
        Map<K,V> result = Maps.newConcurrentMap();
        if(CollectionUtils.isEmpty(items)){
            return result;
        }

        // 1.先从缓存中获取
        List<K> notfoundInCache = Lists.newArrayList();
        for (K key : items) {
            // Null keys are skipped, since the concurrent result map cannot hold them.
            if(key==null){
                continue;
            }
            V data = getDataCache().getIfPresent(key);
            if(data == null) {
                notfoundInCache.add(key);
            }else{
                result.put(key, data);
            }
        }

        if(CollectionUtils.isEmpty(notfoundInCache)){
            return result;
        }

        // 2.再从数据源中获取
        int startIndex = 0;
        // With 250 misses and batchSize 100, the chunks are [0,100), [100,200) and [200,250).
        // endIndex then stays at 250, the next subList is empty, and the loop ends.
        int endIndex = notfoundInCache.size()>batchSize ? batchSize : notfoundInCache.size();
        List<K> subItems = null;
        while(endIndex<=notfoundInCache.size()){
            // subList is a view of notfoundInCache and is handed straight to the batch fetch.
            subItems = notfoundInCache.subList(startIndex,endIndex);
            if(subItems.size()==0){
                break;
            }
            startIndex = endIndex;
            endIndex = notfoundInCache.size() > endIndex+batchSize ? endIndex+batchSize : notfoundInCache.size();

            try {
                Map<K, V> data = getBatchFromAPI(subItems);
                // Keys the source leaves out of its map are just missing from the result and are
                // not recorded as not found.
                if(data!=null) {
                    result.putAll(data);
                    getDataCache().putAll(data);
                }
            } catch (APIException e) {
                // A failed chunk is logged and skipped, and the loop goes on with the next chunk.
                logger.error("getOne error with ex={}",subItems,e);
            }
        }
        return result;
    }

    /**
     * 从数据源中获取单条数据
     */
    public abstract  V getOneFromAPI(K key)throws APIException;

    /**
     * 从数据源中批量获取数据
     * @param items 获取数据源，不可一次批量过大
     */
    public abstract Map<K, V> getBatchFromAPI(List<K> items)throws APIException;

    /**
     * 使一个指定缓存失效
     */
    @Override
    public void invalidate(K key){
        getDataCache().invalidate(key);
    }

    /**
     * 使所有缓存失效
     */
    @Override
    public void invalidateAll(){
        getDataCache().invalidateAll();
    }

    /**
     * 使部分指定缓存失效
     */
    @Override
    public void invalidate(List<K> keys){
        getDataCache().invalidateAll(keys);
    }

    public long getMaximumSize() {
        return maximumSize;
    }

    public int getInitialCapacity() {
        return initialCapacity;
    }

    public Integer getCacheSeconds() {
        return cacheSeconds;
    }

    public void setCacheSeconds(Integer cacheSeconds) {
        this.cacheSeconds = cacheSeconds;
    }

    public Integer getBatchSize() {
        return batchSize;
    }

    /**
     * A batchSize of zero makes the first chunk empty, so batchRequest then returns only the cache
     * hits.
     */
    public void setBatchSize(Integer batchSize) {
        this.batchSize = batchSize;
    }

    public void setMaximumSize(long maximumSize) {
        this.maximumSize = maximumSize;
    }

    public void setInitialCapacity(int initialCapacity) {
        this.initialCapacity = initialCapacity;
    }
}
