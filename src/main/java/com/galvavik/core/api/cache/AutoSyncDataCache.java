/*
 * Extends the data cache with a periodic sweep that asks the loader which keys changed since the
 * last sweep and evicts them. The sweep runs only when a check interval is given and the loader
 * implements the sync interface. Each run schedules the next one once it finishes, so one run ends
 * before the next is queued. invalidateTimestamp holds the newest change time seen so far and is
 * passed back to the loader as the lower bound of the next query.
 */
package com.galvavik.core.api.cache;

import com.galvavik.core.util.Executors;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AutoSyncDataCache<K, V> extends DataCache<K, V> {

    private static final Logger log = LoggerFactory.getLogger(AutoSyncDataCache.class);

    private Integer invalidateCheckInterval = null;  // 缓存脏数据检查间隔，毫秒

    private Date invalidateTimestamp = new Date();

    /**
     * A loader implementing this interface turns the sweep on, and getInvalidatedKeys maps each
     * changed key to its change time.
     */
    public interface AutoSyncDataLoader<K, V> extends DataCache.DataLoader<K, V> {

        /**
         * 返回在一段时间内失效的缓存key,脏的key
         */
        Map<K, Date> getInvalidatedKeys(Date lastUpdate);

        /**
         * 缓存中不存在的key的值
         */
        V getNullValue();
    }

    /**
     * This constructor, and the shorter ones that chain to it, start no sweep because the interval
     * stays null.
     */
    public AutoSyncDataCache(ExecutorService executorService, ScheduledExecutorService scheduledExecutorService, DataLoader<K, V> loader, Long defaultExpireTime, boolean ignoreNull) {
        super(executorService, scheduledExecutorService, loader, defaultExpireTime, ignoreNull);
    }


    public AutoSyncDataCache(ExecutorService executorService, ScheduledExecutorService scheduledExecutorService, DataLoader<K, V> loader, Long defaultExpireTime,
                             boolean ignoreNull, Integer invalidateCheckInterval) {
        super(executorService, scheduledExecutorService, loader, defaultExpireTime, ignoreNull);
        this.invalidateCheckInterval = invalidateCheckInterval;
        if (invalidateCheckInterval != null) {
            startInvalidateTask();
        }
    }

    public AutoSyncDataCache(DataLoader<K, V> loader) {
        this(loader, null);
    }

    public AutoSyncDataCache(DataLoader<K, V> loader, Long defaultExpireTime) {
        this(loader, defaultExpireTime, true);
    }

    /**
     * 构造
     */
    public AutoSyncDataCache(DataLoader<K, V> loader, Long defaultExpireTime,
                             boolean ignoreNull) {
        this(Executors.newCachedThreadPool(), Executors.newScheduledThreadPool(1), loader, defaultExpireTime, ignoreNull);
    }



    private void startInvalidateTask() {
        // With a plain loader nothing is scheduled and the interval has no effect.
        if (loader instanceof AutoSyncDataLoader) {
            log.debug("scheduler clean task");
            scheduledExecutorService.schedule(new InvalidateTask(), invalidateCheckInterval, TimeUnit.MILLISECONDS);
        }

    }


    public class InvalidateTask extends Thread {

        @Override
        public void run() {
            try {
                log.debug("start invalidate task");
                Map<K, Date> keys = ((AutoSyncDataLoader<K, V>) loader).getInvalidatedKeys(invalidateTimestamp);
                Iterator<K> iter = keys.keySet().iterator();
                Date date;
                while (iter.hasNext()) {
                    K k = iter.next();
                    date = keys.get(k);
                    // Keeping the latest date means the next query skips changes already applied,
                    // and an empty map leaves the timestamp unchanged.
                    if (date.after(invalidateTimestamp)) {
                        invalidateTimestamp = date;
                    }
                    evict(k);
                }
            } catch (Exception e) {
                log.error("invalidate cache keys error", e);
            }
            startInvalidateTask();
        }
    }

}
