/*
 * Base for remote API clients: it turns a path and a parameter map into a full, signed URL and
 * hands that URL to the RequestFactory for an asynchronous or synchronous request. init must run
 * before any request is built, since buildHttpUrl asserts on the factory and base path and reads
 * the APIContext. Every build method goes through buildHttpUrl, which adds context values, fills
 * path placeholders and signs the remaining parameters.
 */
package com.galvavik.core.api.client;

import com.galvavik.core.api.result.ResultData;
import com.galvavik.core.api.security.RequestUtil;
import com.galvavik.services.api.factory.RequestFactory;
import com.galvavik.services.api.http.HttpRequest;
import com.galvavik.services.api.http.HttpSyncRequest;
import com.galvavik.services.api.util.Assert;
import com.galvavik.services.api.util.URLUtils;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseRemoteAPI {

	private static final Logger log = LoggerFactory
			.getLogger(BaseRemoteAPI.class);

	private RequestFactory requestFactory;

	private APIContext apiContext;

	private String mBaseAPIPath;

	public RequestFactory getRequestFactory() {
		return requestFactory;
	}

	public void setRequestFactory(RequestFactory requestFactory) {
		this.requestFactory = requestFactory;
	}

	/**
	 * The factory and base path are checked here; apiContext is stored as given and is read on
	 * every URL build.
	 */
	public void init(RequestFactory requestFactory, String baseAPIPath,
			APIContext apiContext) {

		Assert.argNotNull(requestFactory, "requestfactory could not be null");
		Assert.argNotNull(baseAPIPath, "mBaseAPIPath could not be null");

		this.requestFactory = requestFactory;
		this.mBaseAPIPath = baseAPIPath;
		this.apiContext = apiContext;
	}

	protected String buildHttpUrl(String path, Map<String, String> params,
			String body) {

		Assert.stateNotNull(requestFactory, "requestfactory could not be null");
		Assert.stateNotNull(mBaseAPIPath, "mBaseAPIPath could not be null");

		// A relative path gets a leading slash, so it joins the base path below as one segment.
		if (!path.startsWith("/") && !path.startsWith("http:")) {
			path = "/" + path;
		}

		// A non-null map is the caller's own and is filled in place. appId and timestamp are
		// always overwritten, while accessToken and req_id already present are kept.
		if (params == null) {
			params = new HashMap<String, String>();
		}

		// 自动加appid参数
		params.put("appId", this.apiContext.getCurrentAppId());

		// 如果有accesstoken则自动加上accesstoken
		if (!params.containsKey("accessToken")
				&& this.apiContext.getAccessToken() != null) {
			params.put("accessToken", this.apiContext.getAccessToken());
		}

		// 当前的http请求时间
		params.put("timestamp", String.valueOf(System.currentTimeMillis()));

		// 传递request id
		if (!params.containsKey("req_id")
				&& this.apiContext.getRequestId() != null) {
			params.put("req_id", this.apiContext.getRequestId());
		}

		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(mBaseAPIPath);

		// 用于传递给签名的Map（去掉路径参数）
		Map<String, String> signMap = new HashMap<String, String>();

		// 用于组装URL的StringBuilder
		StringBuilder sb = new StringBuilder();

		// 拼装标准参数
		if (params != null) {
			for (String key : params.keySet()) {
				// A key whose "{key}" occurs in the path is substituted and left out of both the
				// query and the signature. For example, name=a turns
				// "/instance/{name}/entity/list" into "/instance/a/entity/list". The value is
				// URL-encoded and inserted literally.
				if (path.indexOf("{" + key + "}") > -1) {
					path = path.replace("{" + key + "}",
							URLUtils.encodeURIComponent(params.get(key)));
				} else {
					
					String encodedValue = URLUtils.encodeURIComponent(params.get(key));
					sb.append(key).append("=")
							.append(encodedValue)
							.append("&");
					// The signature gets the raw value, while the query gets the encoded one.
					signMap.put(key, params.get(key));
				}
			}
		}


		// Signing is on unless the flag was set to false, and null counts as on. The string to
		// sign uses the configured appId, not the per-thread one, with the path after placeholder
		// substitution, the query parameters and the body.
		if(this.apiContext.getSignatureEnabled()==null||this.apiContext.getSignatureEnabled()){
			//添加签名
			String sign =this.apiContext.getRequestUtil().buildOrderedParamStr(this.apiContext.getAppId(), path, signMap, body);

			String privateKey=this.apiContext.getPrivateKey();
			// With a private key the signature is SHA1withRSA and a signType parameter names it.
			// Without one it is an MD5 sign keyed by appSecurity, and no signType is sent.
			if(privateKey!=null){
				String encodedSign = this.apiContext.getSha1WithRSAUtil().sign(sign, privateKey);

				sb.append("sign").append("=").append(URLUtils.encodeURIComponent(encodedSign)).append("&");
				sb.append("signType").append("=").append(RequestUtil.SignType.SHA1WITHRSA).append("&");
			}
			else{
				String encodedSign=this.apiContext.getMd5SecurityUtil().sign(sign,this.apiContext.getAppSecurity());
				sb.append("sign").append("=").append(URLUtils.encodeURIComponent(encodedSign)).append("&");
			}
		}


		
		// An absolute "http:" path is used as is, without the base. Otherwise path starts with
		// "/" here, so one trailing slash is dropped from the base.
		// "…/api/" + "/instance" gives "…/api/instance".
		if (path.startsWith("http:")) {
			urlBuilder.setLength(0);
		} else if (mBaseAPIPath.endsWith("/")) {
			urlBuilder.deleteCharAt(urlBuilder.length() - 1);
		}
		urlBuilder.append(path);

		// Each query pair ends with '&', so the last character is cut. The check skips the '?'
		// when every parameter went into the path and signing is off.
		int len = sb.length();
		if (len > 0) {
			urlBuilder.append("?").append(sb.toString().substring(0, len - 1));
		}
		
		String url = urlBuilder.toString();
		return url;
	}

	/**
	 * 构建HTTP请求（支持异步回调）
	 * 
	 * @param method
	 *            请求的方法，参见HttpRequest
	 * @param path
	 *            请求的路径，只要填相对路径即可
	 * @param params
	 *            用作URL参数及PATH参数，PATH参数需要在PATH中使用"{param_name}"进行占位，例如：/instance
	 *            /{name}/entity/list，则需要一个name的参数
	 * @param body
	 *            请求正文，可以传入null
	 * @param listener
	 *            响应监听对象
	 * @param tag
	 *            任意类型对象，可用于异步通信时的识别，框架不处理
	 * @param clazz
	 *            目标返回Class类型
	 * @return 创建好的请求句柄
	 */
	protected <T extends ResultData> HttpRequest<T> buildRequest(int method,
			String path, Map<String, String> params, String body,
			ResponseListener<T> listener, Object tag, Class<T> clazz) {
		String url = this.buildHttpUrl(path, params, body);

		return getRequestFactory().getRequest(method, url, body, listener, tag,
				clazz);
	}

	/**
	 * Wraps the plain callback in a listener, so success passes the ResultData to onSuccess and
	 * both failure forms end in onFailure.
	 */
	protected <T extends ResultData> HttpRequest<T> buildRequest(int method,
			String path, final Map<String, String> params, String body,
			final APICallback<T> callback, Object tag,
			Class<T> clazz) {

		return buildRequest(method, path, params, body,
				new AbstractResponseListener<T>() {
					@Override
					protected void processResultData(T data) {
						callback.onSuccess(data);
					}

					@Override
					protected void processError(Error error) {
						callback.onFailure(error);
					}
				}, tag, clazz);
	}

	protected <T extends ResultData> HttpSyncRequest<T> buildSyncRequest(
			int method, String path, Map<String, String> params, String body,
			Object tag, Class<T> clazz) {
		String url = this.buildHttpUrl(path, params, body);
		// Generic result classes are refused, as a Class object cannot carry their type argument.
		// The URL is already built here, so the params map has been filled even when this throws.
		if (clazz.getTypeParameters().length > 0) {
			throw new RuntimeException(
					"ResultData With Type Parameter should not use this method, please use BaseEntityRemoteAPI.");
		}
		return getRequestFactory().getSyncRequest(method, url, body, tag, clazz);
	}

	/**
	 * 构建上传文件的HTTP请求（同步）
	 * 
	 * @param path
	 *            请求的路径，只要填相对路径即可
	 * @param params
	 *            用作URL参数及PATH参数，PATH参数需要在PATH中使用"{param_name}"进行占位，例如：/instance
	 *            /{name}/entity/list，则需要一个name的参数
	 * @param httpParams
	 *            HTTP请求参数
	 * @param formFields
	 *            HTTP form参数
	 * @param fileData
	 *            上传文件内容
	 * @param tag
	 *            任意类型对象，可用于异步通信时的识别，框架不处理
	 * @param clazz
	 *            目标返回Class类型
	 * @return直接返回结果
	 */
	protected <T extends ResultData> HttpSyncRequest<T> buildSyncUploadRequest(
			String path, Map<String, String> params, String httpParams,
			Map<String, String> formFields, Map<String, byte[]> fileData,
			Object tag, Class<T> clazz) {
		// No body is passed, so the upload content does not enter the signature; form fields and
		// file data travel only in the request.
		String url = this.buildHttpUrl(path, params, null);
		if (clazz.getTypeParameters().length > 0) {
			throw new RuntimeException(
					"ResultData With Type Parameter should not use this method, please use BaseEntityRemoteAPI.");
		}
		return getRequestFactory().getUploadSyncRequest(url, httpParams,
				formFields, fileData, tag, clazz);
	}

	/**
	 * Returns the per-thread app id when set, else the configured one.
	 */
	protected String getAppId() {
		return this.apiContext.getCurrentAppId();
	}
}
