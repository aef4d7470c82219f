/*
 * Keeps versioned entries per key and, on every read, asks the loader for data newer than the
 * cached version, then merges it into the cached entry through the combiner. Reads and evictions
 * are synchronized, so load, merge and store happen as one step per cache.
 */
package com.galvavik.core.api.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 带版本的缓存，包含缓存合并的功能
 */
public class VersionedCache<K,V>{
	private Map<K, VersionedCacheEntry<K, V>> data;
	private CacheLoader<K, V> cacheLoader;
	private CacheCombiner<K, V> cacheCombiner;
	
	public static <K1,V1>VersionedCache<K1,V1> create(CacheLoader<K1, V1> cacheLoader, CacheCombiner<K1, V1> cacheCombiner){
		return new VersionedCache<K1, V1>(cacheLoader, cacheCombiner);
	}
	
	public VersionedCache(CacheLoader<K, V> cacheLoader,  CacheCombiner<K, V> cacheCombiner){
		this.cacheLoader = cacheLoader;
		this.cacheCombiner = cacheCombiner;
	}
	
	public synchronized V getCacheEntry(K key){
		// The map is created on the first read; eviction before that does nothing.
		if(data == null){
			data = new ConcurrentHashMap<K, VersionedCacheEntry<K, V>>();
		}
		
		VersionedCacheEntry<K, V> ce = data.get(key);
		// Null tells the loader nothing is cached for this key.
		Long version = null;
		if(ce!=null){
			version = ce.getVersion();
		}
		//加载数据
		VersionedCacheEntry<K, V> ce2 = this.cacheLoader.load(key, version);
		//数据合并
		ce2 = this.combine(ce, ce2);
		if(ce2!=null){
			data.put(key, ce2);
		}
		return ce2!=null?ce2.getValue():null;
	}
	
	public synchronized void evictCacheEntry(K key){
		if(data!=null){
			data.remove(key);
		}
	}
	
	/**
	 * 通过CacheCombiner进行组装
	 */
	private VersionedCacheEntry<K, V> combine(VersionedCacheEntry<K, V> item1, VersionedCacheEntry<K, V> item2){

		// Old entry alone is kept, new entry alone is stored, and with both the old entry takes
		// the new version and the combined value: cached version 3 and loaded version 5 give
		// version 5 with combine(old, new).
		if (item1 == null && item2 == null) {
			return null;
		} else if (item1 != null && item2 == null) {
			return item1;
		} else if (item1 == null && item2 != null) {
			return item2;
		}

		item1.version = item2.version;
		item1.setValue(this.cacheCombiner.combine(item1.getValue(), item2.getValue()));
		return item1;
		
	}
	
	public interface CacheLoader<K,V>{

		VersionedCacheEntry<K, V> load(K key, Long version);

	}
	
    public interface CacheCombiner<K,V>{
		V combine(V data1, V data2);
    }
	
	public static class VersionedCacheEntry<K,V>{
		private K key;
		private V value;
		/**
		 * Primitive, so an entry whose version was never set reports 0 rather than null.
		 */
		private long version;
		public K getKey() {
			return key;
		}
		public void setKey(K key) {
			this.key = key;
		}
		public long getVersion() {
			return version;
		}
		public void setVersion(long version) {
			this.version = version;
		}
		public V getValue() {
			return value;
		}
		public void setValue(V value) {
			this.value = value;
		}
	}
}
