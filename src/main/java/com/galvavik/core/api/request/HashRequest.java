/*
 * Request whose content is a string-keyed map, with typed accessors for the id, roomId and uid
 * keys built on the inherited HashMap entries.
 */
package com.galvavik.core.api.request;

import java.util.HashMap;

/**
 * 如果所请求的结果能够打散成键值对的形式，可使用此类
 */
public class HashRequest extends HashMap<String, Object> implements
		Request {

	private static final long serialVersionUID = 7194864170181116245L;

	protected static final int DEFAULT_INITIAL_CAPACITY = 16;

	public HashRequest() {
		super(DEFAULT_INITIAL_CAPACITY);
	}

	public HashRequest(int initialCapacity) {
		super(initialCapacity);
	}

	public HashRequest(Long id, Long roomId, Long uid) {
		this(DEFAULT_INITIAL_CAPACITY, id, roomId, uid);
	}

	public HashRequest(int initialCapacity, Long id, Long roomId, Long uid) {
		super(initialCapacity);

		setId(id);
		setRoomId(roomId);
		setUid(uid);
	}

	public Long getId() {
		return get("id", Long.class);
	}

	public void setId(Long id) {
		set("id", id);
	}

	public Long getRoomId() {
		return get("roomId", Long.class);
	}

	public void setRoomId(Long roomId) {
		set("roomId", roomId);
	}

	public Long getUid() {
		return get("uid", Long.class);
	}

	public void setUid(Long uid) {
		set("uid", uid);
	}

	// 类型不符时返回null
	private <T> T get(String key, Class<T> type) {
		try {
			// The one-argument get resolves to HashMap.get. A value of another type makes cast
			// throw, so an Integer stored under "id" yields null instead of an exception.
			return type.cast(get(key));
		} catch (Exception e) {
			return null;
		}
	}

	// 只放入非null的值
	private <T> void set(String key, T value) {
		// Passing null keeps any earlier value instead of removing it or storing a null entry.
		if (value != null) {
			put(key, value);
		}
	}
}
