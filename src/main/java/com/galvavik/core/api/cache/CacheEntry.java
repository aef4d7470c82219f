/*
 * Holds one whole map that a CacheLoader loads as a unit, and reloads it on an executor when it
 * expires or a refresh is asked for. getDataFuture decides whether to start a reload and returns
 * the pending or finished load. getData waits on that load only when no map is held yet or an
 * immediate refresh was requested; otherwise it returns the previous map while the reload runs.
 * Load failures are logged and the old map is kept.
 */
package com.galvavik.core.api.cache;

import com.galvavik.core.util.ExecutorThreadFactory;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CacheEntry<K, V> {

    private static final Logger log = LoggerFactory.getLogger(CacheEntry.class);

    /**
     * 加载Entry的缓存
     */
    public static interface CacheLoader<K, V> {

        Map<K, V> load();

    }

    private ExecutorService executorService;

    private Map<K, V> data;

    private Future<Map<K, V>> dataFuture;

    private Date timestamp;

    /**
     * 是否过期
     */
    private boolean toRefresh;

    private boolean forceRefresh;

    private CacheLoader<K, V> loader;

    // null表示永不过期
    private Integer expireTime = null;

    public CacheEntry(ExecutorService executorService, CacheLoader<K, V> loader) {
        this(executorService, loader, null);
    }

    /**
     * expireTime is in milliseconds and is added to the time the last load started.
     */
    public CacheEntry(ExecutorService executorService, CacheLoader<K, V> loader, Integer expireTime) {
        this.executorService = executorService;
        this.loader = loader;
        this.expireTime = expireTime;
    }

    public CacheEntry(CacheLoader<K, V> loader) {
        this(loader, null);
    }

    public CacheEntry(CacheLoader<K, V> loader, Integer expireTime) {
        // Each entry built this way gets its own single-thread executor, so its reloads run one
        // after another.
        this(Executors.newSingleThreadExecutor(new ExecutorThreadFactory("CacheEntry")), loader, expireTime);
    }

    public Map<K, V> getData() {
        Future<Map<K, V>> future = getDataFuture();
        if (data == null || forceRefresh) {
            try {
                // If waiting fails, the old map and the forceRefresh flag are kept, so the next
                // call waits again.
                data = future.get();
                forceRefresh = false;
            } catch (Exception e) {
                log.error("load data failed", e);
            }
        }
        return data;
    }

    public Future<Map<K, V>> getDataFuture() {
        if (expireTime != null) {
            // For example, a load started at 1000 with expireTime 5000 is marked for reload by a
            // call at 6001; a null timestamp means nothing has loaded yet.
            if (timestamp == null || (timestamp.getTime() + expireTime) < System.currentTimeMillis()) {
                toRefresh = true;
            }
        }
        // The check is repeated under the lock so concurrent callers start only one reload, while
        // the common path skips locking.
        if (dataFuture == null || toRefresh) {
            synchronized (this) {
                if (dataFuture == null || toRefresh) {
                    // The timestamp is taken when the load starts, not when it finishes.
                    timestamp = new Date();
                    Callable<Map<K, V>> callable = new Callable<Map<K, V>>() {

                        @Override
                        public Map<K, V> call() throws Exception {
                            log.info("reload cache");
                            try {
                                // The worker thread swaps the map in itself; on failure the
                                // previous map is returned unchanged.
                                data = loader.load();
                            } catch (Exception e) {
                                log.error("reload data error", e);
                            }
                            return data;
                        }
                    };
                    dataFuture = executorService.submit(callable);
                    toRefresh = false;
                }
            }
        }
        return dataFuture;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public void setToRefresh(boolean toRefresh) {
        this.toRefresh = toRefresh;
    }

    /**
     * This also sets forceRefresh, so the next getData blocks for the new load instead of
     * returning the old map.
     */
    public void setToRefreshImmediately(boolean toRefresh) {
        this.toRefresh = toRefresh;
        forceRefresh = true;
    }

    public Integer getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(Integer expireTime) {
        this.expireTime = expireTime;
    }

    public V get(K k) {
        Map<K, V> map = getData();
        return map == null ? null : map.get(k);
    }

}
