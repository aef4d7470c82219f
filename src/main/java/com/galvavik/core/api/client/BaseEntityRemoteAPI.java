package com.galvavik.core.api.client;

import com.galvavik.core.api.result.data.EntityResultData;
import com.galvavik.services.api.http.HttpRequest;
import com.galvavik.services.api.http.HttpSyncRequest;

import java.util.List;
import java.util.Map;

/**
 * T bounds the entity types the request builders accept. getEntityClass supplies the class when a
 * caller passes none.
 */
public abstract class BaseEntityRemoteAPI<T> extends BaseRemoteAPI {


	/**
	 * 根据Entity类型创建HTTP请求
	 * 
	 * 使用该请求您将拿到异步(异步)返回的Entity列表
	 * 
	 * @param path
	 *            API路径
	 * @param params
	 *            API参数
	 * @param callback
	 *            (异步)事件的回调对象
	 * @param tag
	 *            事件的Tag对象
	 * @return 创建好的用于异步获取返回值的请求句柄
	 */
	protected <D extends T> HttpRequest<EntityResultData<D>> buildListRequest(
			int method, String path, final Map<String, String> params, String body, final EntityAPICallback<List<D>> callback,
			Object tag) {
		return buildListRequest(method, path, params, body, callback, tag,
				this.<D> getEntityClass());
	}

	/**
	 * 根据Entity类型创建HTTP请求
	 * 
	 * 使用该请求您将拿到异步(异步)返回的Entity列表
	 * 
	 * @param path
	 *            API路径
	 * @param params
	 *            API参数
	 * @param callback
	 *            (异步)事件的回调对象
	 * @param tag
	 *            事件的Tag对象
	 * @param clazz
	 *            Entity类的闭包
	 * @return 创建好的用于异步获取返回值的请求句柄
	 */
	protected <D extends T> HttpRequest<EntityResultData<D>> buildListRequest(
			int method, String path, final Map<String, String> params,
			String body,
			final EntityAPICallback<List<D>> callback,
			Object tag, Class<D> clazz) {

		// Success hands the whole entity list to the callback. Errors from either failure path go
		// to callback.onFailure.
		return this.<D> buildEntityRequest(method, path, params, body,
				new AbstractResponseListener<EntityResultData<D>>() {
					@Override
					protected void processResultData(EntityResultData<D> data) {
						callback.onSuccess(data.getEntities());
					}

					@Override
					protected void processError(Error error) {
						callback.onFailure(error);
					}
				}, tag, clazz);
	}

	/**
	 * 根据Entity类型创建HTTP请求
	 * 
	 * 使用该请求您将拿到异步(异步)返回的Entity列表
	 * 
	 * @param path
	 *            API路径
	 * @param params
	 *            API参数
	 * @param callback
	 *            (异步)事件的回调对象
	 * @param tag
	 *            事件的Tag对象
	 * @return 创建好的用于异步获取返回值的请求句柄
	 */
	protected <D extends T> HttpRequest<EntityResultData<D>> buildEntityRequest(
			int method, String path, final Map<String, String> params,
			String body, final EntityAPICallback<List<D>> callback, Object tag) {
		// Even though it is named buildEntityRequest, this overload has no class argument and
		// delegates to the list builder. Its callback receives List<D>, not a single entity.
		return buildListRequest(method, path, params, body, callback, tag);
	}

	/**
	 * 根据Entity类型创建HTTP请求
	 * 
	 * 使用该请求您将拿到异步(异步)返回的第一个Entity对象
	 * 
	 * @param path
	 *            API路径
	 * @param params
	 *            API参数
	 * @param callback
	 *            (异步)事件的回调对象
	 * @param tag
	 *            事件的Tag对象
	 * @param clazz
	 *            Entity类的闭包
	 * @return 创建好的用于异步获取返回值的请求句柄
	 */
	protected <D extends T> HttpRequest<EntityResultData<D>> buildEntityRequest(
			int method, String path, final Map<String, String> params,
			String body, final EntityAPICallback<D> callback,
			Object tag, Class<D> clazz) {

		return this.<D> buildEntityRequest(method, path, params, body,
				new AbstractResponseListener<EntityResultData<D>>() {
					@Override
					protected void processResultData(EntityResultData<D> data) {
						// Only the first entity is delivered and any others are dropped. An empty
						// entity list delivers null to the callback.
						List<D> entities = data.getEntities();
						callback.onSuccess(entities.isEmpty() ? null : entities.get(0));
					}

					@Override
					protected void processError(Error error) {
						callback.onFailure(error);
					}
				}, tag, clazz);
	}

	/**
	 * 根据Entity类型创建HTTP请求
	 * 
	 * @param path
	 *            API路径
	 * @param params
	 *            API参数
	 * @param listener
	 *            (异步)事件的回调对象
	 * @param tag
	 *            事件的Tag对象
	 * @param clazz
	 *            Entity类的闭包
	 * @return 创建好的用于异步获取返回值的请求句柄
	 */
	private <D extends T> HttpRequest<EntityResultData<D>> buildEntityRequest(
			int method, String path, Map<String, String> params, String body,
			ResponseListener<EntityResultData<D>> listener, Object tag,
			Class<D> clazz) {
		// buildHttpUrl adds appId, timestamp and the signature to params, so a caller's map is
		// changed by this call.
		String url = this.buildHttpUrl(path, params, body);

		return getRequestFactory().getEntityRequest(method, url, body,
				listener, tag, clazz);
	}

	/**
	 * 根据Entity类型创建HTTP请求（同步请求）
	 * 
	 * 使用该请求您将拿到同步返回的Entity列表
	 * 
	 * @param path
	 *            API路径
	 * @param params
	 *            API参数
	 * @param tag
	 *            事件的Tag对象
	 * @return 创建好的用于同步获取返回值的请求句柄
	 */
	protected <D extends T> HttpSyncRequest<EntityResultData<D>> buildSyncEntityRequest(
			int method, String path, Map<String, String> params, String body,
			Object tag) {
		// Uses the subclass's getEntityClass as the target type.
		return this.<D> buildSyncEntityRequest(method, path, params, body, tag,
				this.<D> getEntityClass());
	}

	/**
	 * 根据Entity类型创建HTTP请求（同步请求）
	 * 
	 * 使用该请求您将拿到同步返回的Entity列表
	 * 
	 * @param path
	 *            API路径
	 * @param params
	 *            API参数
	 * @param tag
	 *            事件的Tag对象
	 * @param clazz
	 *            Entity类的闭包
	 * @return 创建好的用于同步获取返回值的请求句柄
	 */
	protected <D> HttpSyncRequest<EntityResultData<D>> buildSyncEntityRequest(
			int method, String path, Map<String, String> params, String body,
			Object tag, Class<D> clazz) {
		String url = this.buildHttpUrl(path, params, body);
		return getRequestFactory().getSyncEntityRequest(method, url, body, tag,
				clazz);
	}

	
	/**
	 * Subclasses return the Class that the overloads without a clazz argument use to decode
	 * entities.
	 */
	protected abstract <D extends T> Class<D> getEntityClass();
}
