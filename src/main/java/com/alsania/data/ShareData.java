/*
 * Public fields describing shared content, plus a success flag that is also reachable through
 * accessors.
 */
package com.alsania.data;

/**
 * 模型对象：分享
 */
public class ShareData {

	public String title;
	public String url;
	public String imageUrl;
	public String content;
	public boolean success;

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}
}
