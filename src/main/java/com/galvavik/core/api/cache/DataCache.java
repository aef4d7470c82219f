/*
 * Keeps a key-to-value cache whose entries expire a fixed number of milliseconds after their
 * timestamp and are reloaded through a caller-supplied loader on the executor service. Single-key
 * reads go through a synchronized load that re-checks expiry, so concurrent callers for one stale
 * key share one submitted task. Batch reads use the batch loader when one is set and otherwise
 * fall back to per-key loads. A scheduled clean task removes expired entries and reschedules
 * itself, and `onRemove` lets subclasses react to evicted or cleaned entries.
 */
package com.galvavik.core.api.cache;

import com.galvavik.core.util.Executors;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 缓存框架
 */
public class DataCache<K, V> {
	private static final Logger log = LoggerFactory.getLogger(DataCache.class);
	private Map<K, DataCacheEntry<K, V>> data = new ConcurrentHashMap<K, DataCacheEntry<K, V>>();
	protected DataLoader<K, V> loader = null;
	protected BatchDataLoader<K, V> batchLoader = null;
	/**
	 * Fallback lifetime in milliseconds, used when the constructor receives a null expireTime.
	 */
	private Long DEFAULT_EXPIRE_TIME = 30000L;
	private boolean autoClean = true;
	
	private ExecutorService executorService;
	protected ScheduledExecutorService scheduledExecutorService;
	
	private Long expireTime;
	
	public DataCache(ExecutorService executorService, ScheduledExecutorService scheduledExecutorService, DataLoader<K, V> loader, BatchDataLoader<K, V> batchLoader, Long expireTime, boolean autoClean){
		this.executorService = executorService;
		this.scheduledExecutorService = scheduledExecutorService;
		this.loader = loader;
		this.batchLoader = batchLoader;
		if(expireTime != null){
			this.expireTime = expireTime;
		}else{
			this.expireTime = DEFAULT_EXPIRE_TIME;
		}
		this.autoClean = autoClean;
		// Cleaning starts here, so the scheduler passed in must already be usable when the cache
		// is built.
		this.startCleanTask();
	}

	public DataCache(DataLoader<K, V> loader) {
		this(loader, null);
	}

	public DataCache(DataLoader<K, V> loader, Long expireTime) {
		this(loader, expireTime, true);
	}
	
	public DataCache(DataLoader<K, V> loader, Long expireTime, boolean autoClean){
		// Goes through the five-argument constructor below, which passes a null batch loader.
		this(Executors.newCachedThreadPool(), Executors.newScheduledThreadPool(1), loader, expireTime, autoClean);
	}

	public DataCache(DataLoader<K, V> loader, Long expireTime, BatchDataLoader<K, V> batchLoader, boolean autoClean) {
		this(Executors.newCachedThreadPool(), Executors.newScheduledThreadPool(1), loader, batchLoader, expireTime, autoClean);
	}

	public DataCache(ExecutorService executorService, ScheduledExecutorService scheduledExecutorService,
			DataLoader<K, V> loader, Long expireTime, boolean autoClean) {
		this(executorService, scheduledExecutorService, loader, null, expireTime, autoClean);
	}
	
	/**
	 * 获取数据
	 */
	public V get(K key) {
		DataCacheEntry<K, V> ce = data.get(key);
		// An entry is stale once timestamp plus expireTime is at or before now: stamped at 1000
		// with expireTime 30000, it is stale from 31000 on.
		if (ce == null || (ce.getTimestamp().getTime() + expireTime) <= System.currentTimeMillis()) {
			ce = this.load(key);
		}
			
		try {
			return ce.getData();
		} catch (Exception e) {
			log.error("get data error", e);
		}
		return null;
	}
	
	/**
	 * 加载数据到缓存
	 */
	protected synchronized DataCacheEntry<K, V> load(final K key) {
		DataCacheEntry<K, V> ce = data.get(key);
		// Re-checked under the lock, because another thread may have reloaded the key between the
		// unsynchronized check in `get` and entry here.
		if (ce == null || ce.getTimestamp().getTime() + expireTime <= System.currentTimeMillis()) {
			Callable<V> task = new Callable<V>(){

				@Override
				public V call() throws Exception {
					log.debug("reload cache {} at {}", key, new Date().toString());
					V v = loader.load(key);
					if (v == null) {
						return null;
					}
					return v;
				}
				
			};
		
			Future<V> future = executorService.submit(task);
			// The entry holds the pending future and goes into the map before the load finishes,
			// so later callers reuse it instead of submitting another task.
			ce = new DataCacheEntry<K, V>(key, future);
			data.put(key, ce);
		}
		
		return ce;
	}
	
	/**
	 * 批量加载数据
	 */
	protected synchronized Map<K, V> load(final Collection<K> keys){
		Map<K, V> result = new HashMap<K, V>();
		Callable<Map<K,V>> task = new Callable<Map<K,V>>(){

			@Override
			public Map<K, V> call() throws Exception {
				log.debug("reload cache {} at {}", keys, new Date().toString());
				Map<K,V> datas = batchLoader.load(keys);
				if (datas == null) {
					return null;
				}
				return datas;
			}
			
		};
		Future<Map<K,V>> future = executorService.submit(task);
		Map<K, V> datas = null;
		try{
			// Blocks until the batch load ends; on failure `datas` stays null and an empty map is
			// returned.
			datas = future.get();
		}catch(Exception e){
			log.error("get data error", e);
		}
		if(datas != null){
			// Only keys the batch loader returned are cached and returned; requested keys it
			// leaves out are absent from the result.
			for(Object key : datas.keySet()){
				DataCacheEntry<K, V> ce = new DataCacheEntry<K, V>((K)key, null);
				V v = datas.get(key);
				ce.setData(v);
				result.put((K)key, v);
				data.put((K)key, ce);
			}
		}
		
		return result;
	}
	
	/**
	 * 批量获取数据
	 */
	public Map<K, V> get(Collection<K> keys){
		Map<K, V> result = new HashMap<K, V>();
		List<K> nullKeys = new ArrayList<K>();
		
		for(K key : keys){
			DataCacheEntry<K, V> ce = data.get(key);
			if (ce == null || (ce.getTimestamp().getTime() + expireTime) <= System.currentTimeMillis()) {
				// Without a batch loader, each stale key gets its own submitted load now, and all
				// values are collected after the loop, so those loads can run at the same time.
				if(batchLoader == null){
					ce = this.load(key);
				}
				nullKeys.add(key);
			}else{
				result.put(key, ce.getData());//从缓存中的数据，会走这里
			}
		}
		
		if(batchLoader == null){
			for(Object nkey : nullKeys){
				result.put((K)nkey, data.get(nkey).getData());
			}
		}else{
			if(!nullKeys.isEmpty()){
				// All stale keys go to the batch loader in a single call.
				result.putAll(load(nullKeys));
			}
		}
		
		return result;
	}

	/**
	 * 移除数据
	 */
	public void evict(K key) {
		// The removed entry, or null when the key was absent, goes to the hook.
		this.onRemove(data.remove(key));
	}

	/**
	 * 更新数据
	 */
	public void update(K key, V value) {
		DataCacheEntry<K, V> ce = data.get(key);
		// An absent key is ignored; no entry is created.
		if (ce != null) {
			ce.setData(value);
		}
	}

	/**
	 * 周期清理
	 */
	private void startCleanTask() {
		if (!autoClean) {
			log.info("the cache is set to not autoclean");
			return;
		}
		log.debug("scheduler clean task");
		//延迟expireTime后再启动清理过程
		scheduledExecutorService.schedule(new CleanTask(), expireTime, TimeUnit.MILLISECONDS);
	}
	
	public Set<K> keySet(){
		return data.keySet();
	}
	
	public class CleanTask extends Thread {
		public void run() {
			try {
				log.debug("start clean task");

				long now = System.currentTimeMillis();
				
				// Works on a snapshot of the keys so the map can change during the scan.
				List<K> keyset = new ArrayList<K>(data.keySet());//copy
				//遍历要清理的数据块，如果超过过期时间，则清理它
				for (Object k : keyset) {
					DataCacheEntry<K, V> ce = data.get(k);
					if (ce != null) {
						if (ce.getTimestamp().getTime() + expireTime <= now) {
							// Two-argument remove succeeds only if the key still maps to this
							// entry, so an entry reloaded after the check above is kept.
							if (data.remove(k, ce)) {
								onRemove(ce);
							}
						}
					}
				}
			} catch (Exception e) {
				log.error("clean cache error", e);
			}
			// Placed after the try block so a failed run still schedules the next one.
			DataCache.this.startCleanTask(); // 本次清理完成，启动下一次清理任务
		}
	}

	/**
	 * 移除数据时调用
	 */
	protected void onRemove(DataCacheEntry<K, V> ce) {

	}

	/**
	 * 负载接口，用于缓存的内容加载
	 */
	public interface DataLoader<K, V> {
		V load(K k);
	}
	
	public interface BatchDataLoader<K, V>{
		Map<K, V> load(Collection<K> keys);
	}
}
