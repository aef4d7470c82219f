/*
 * Builds `DataCache` instances that all share the executor and scheduler of the factory that
 * creates them. A factory is obtained only through `custom()` and its `Builder`, which takes
 * caller-supplied executors or, when none are set, creates a cached pool and a scheduled pool with
 * named thread factories. The `create` methods pass the factory's executors plus the loaders,
 * expiry and cleaning flag to the cache constructors, and `createAutoSyncCache` builds an
 * `AutoSyncDataCache` instead.
 */
package com.galvavik.core.api.cache;

import com.galvavik.core.util.ExecutorThreadFactory;
import com.galvavik.core.util.Executors;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

/**
 * 本地缓存工厂
 *
 */
public class DataCacheFactory {
	private ExecutorService executorService;
	private ScheduledExecutorService scheduledExecutorService;
	
	public static Builder custom(){
		return new Builder();
	}
	
	private DataCacheFactory(){}
	
	public static class Builder{
		private ExecutorService executorService;
		private ScheduledExecutorService scheduledExecutorService;
		/**
		 * Used only when no scheduler is supplied; a value of 0 is raised to 1 in `build`.
		 */
		private int schedulerThreadCount = 1;

		public int getSchedulerThreadCount() {
			return schedulerThreadCount;
		}

		public Builder setSchedulerThreadCount(int schedulerThreadCount) {
			this.schedulerThreadCount = schedulerThreadCount;
			return this;
		}

		public ExecutorService getExecutorService() {
			return executorService;
		}
		public Builder setExecutorService(ExecutorService executorService) {
			this.executorService = executorService;
			return this;
		}
		public ScheduledExecutorService getScheduledExecutorService() {
			return scheduledExecutorService;
		}
		public Builder setScheduledExecutorService(ScheduledExecutorService scheduledExecutorService) {
			this.scheduledExecutorService = scheduledExecutorService;
			return this;
		}
		/**
		 * Each built factory gets its own new pools unless executors were set, so caches from one
		 * factory share them and caches from different factories do not.
		 */
		public DataCacheFactory build(){
			DataCacheFactory dataCacheFactory = new DataCacheFactory();
			if(this.executorService != null){
				dataCacheFactory.executorService = this.executorService;
			}else{
				dataCacheFactory.executorService = Executors.newCachedThreadPool(new ExecutorThreadFactory("DataCache"));
			}
			
			if(this.scheduledExecutorService != null){
				dataCacheFactory.scheduledExecutorService = this.scheduledExecutorService;
			}else{
				dataCacheFactory.scheduledExecutorService = Executors.newScheduledThreadPool(this.schedulerThreadCount == 0 ? 1 : this.schedulerThreadCount, new ExecutorThreadFactory("DataCacheHouseKeeping"));
			}
			
			return dataCacheFactory;
		}
		
	}
	
	public <K,V> DataCache<K, V> create(DataCache.DataLoader<K, V> loader, Long expireTime){
		// Defaults autoClean to true.
		return this.create(loader, expireTime, true);
	}
	
	public <K,V> DataCache<K, V> create(DataCache.DataLoader<K, V> loader, Long expireTime, boolean autoClean){
		return new DataCache<K, V>(this.executorService, this.scheduledExecutorService, loader, expireTime, autoClean);
	}
	
	public <K,V> DataCache<K, V> create(DataCache.DataLoader<K, V> loader, DataCache.BatchDataLoader<K, V> batchLoader,Long expireTime, boolean autoClean){
		return new DataCache<K, V>(this.executorService, this.scheduledExecutorService, loader, batchLoader, expireTime, autoClean);
	}
	
	public <K,V> DataCache<K,V> createAutoSyncCache(DataCache.DataLoader<K, V> loader, Long expireTime){
		// Defaults to autoClean true and a sync interval of 60000, passed on to
		// `AutoSyncDataCache`.
		return this.createAutoSyncCache(loader, expireTime, true, 60000);
	}
	
	public <K,V> DataCache<K,V> createAutoSyncCache(DataCache.DataLoader<K, V> loader, Long expireTime, boolean autoClean, Integer syncInterval){
		return new AutoSyncDataCache<K, V>(this.executorService, this.scheduledExecutorService, loader, expireTime, autoClean, syncInterval);
	}
}
