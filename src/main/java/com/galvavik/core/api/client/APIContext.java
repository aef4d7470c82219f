/*
 * Holds the settings every request needs: the app id, the MD5 secret, an optional RSA private key,
 * the signing helpers and the signing switch. The access token, the current app id and the request
 * id live in ThreadLocals, so each thread sees only the values it set itself. All other fields are
 * shared by every thread.
 */
package com.galvavik.core.api.client;

import com.galvavik.core.api.security.MD5SecurityUtil;
import com.galvavik.core.api.security.RequestUtil;
import com.galvavik.core.api.security.SHA1WithRSAUtil;

/**
 * 与API交互的一些参数
 * 
 *
 */
public class APIContext {
	
	private String appId;
	private String appSecurity;
	private String privateKey;
	/**
	 * Per thread: a token set on one thread is not seen by requests built on another, and it stays
	 * until that thread sets it again.
	 */
	private ThreadLocal<String> accessToken = new ThreadLocal<String>();
	private RequestUtil requestUtil=new RequestUtil();
	private MD5SecurityUtil md5SecurityUtil=new MD5SecurityUtil();
	private SHA1WithRSAUtil sha1WithRSAUtil = new SHA1WithRSAUtil();
	/**
	 * Lets one thread send requests under another app id without changing the shared appId.
	 */
	private ThreadLocal<String> currentAppId=new ThreadLocal<String>();
	private ThreadLocal<String> currentRequestId = new ThreadLocal<String>();

	//default to true
	private Boolean signatureEnabled;

	public String getAppId() {
		return this.appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppSecurity() {
		return appSecurity;
	}

	public void setAppSecurity(String appSecurity) {
		this.appSecurity = appSecurity;
	}

	public String getPrivateKey() {
		return privateKey;
	}

	public void setPrivateKey(String privateKey) {
		this.privateKey = privateKey;
	}

	public String getAccessToken() {
		return accessToken.get();
	}

	public void setAccessToken(String accessToken) {
		this.accessToken.set(accessToken);
	}

	public RequestUtil getRequestUtil() {
		return requestUtil;
	}

	public void setRequestUtil(RequestUtil requestUtil) {
		this.requestUtil = requestUtil;
	}

	public MD5SecurityUtil getMd5SecurityUtil() {
		return md5SecurityUtil;
	}

	public void setMd5SecurityUtil(MD5SecurityUtil md5SecurityUtil) {
		this.md5SecurityUtil = md5SecurityUtil;
	}

	public SHA1WithRSAUtil getSha1WithRSAUtil() {
		return sha1WithRSAUtil;
	}

	public void setSha1WithRSAUtil(SHA1WithRSAUtil sha1WithRSAUtil) {
		this.sha1WithRSAUtil = sha1WithRSAUtil;
	}


	public Boolean getSignatureEnabled() {
		return signatureEnabled;
	}


	public void setSignatureEnabled(Boolean signatureEnabled) {
		this.signatureEnabled = signatureEnabled;
	}


	public String getCurrentAppId() {
		// Falls back to the shared appId when this thread has set none, or has set null.
		return currentAppId.get()!=null?currentAppId.get():appId;
	}

	public void setCurrentAppId(String appId) {
		this.currentAppId.set(appId);
	}

	public void setRequestId(String requestId) {
		this.currentRequestId.set(requestId);
	}

	public String getRequestId() {
		return this.currentRequestId.get();
	}
}
