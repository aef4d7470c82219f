/*
 * Holds a status plus a map payload from a PHP endpoint. isResultOk counts only status code "0" as
 * success. The typed getters read payload entries through their toString form.
 */
package com.galvavik.core.api.result;

import java.io.Serializable;

/**
 * PHP接口返回的结果
 */
public class PhpResultData implements Serializable {
	
	public static final String NORMAL_STATUS_CODE = "0";
	
	private ResultStatus status;
	
	private MapResultData data;
	
	/**
	 * The status is created here so setStatus(code, message) can write into it without a null
	 * check.
	 */
	public PhpResultData(){
		this.status = new ResultStatus();
	}
	
	public ResultStatus getStatus() {
		return status;
	}

	public void setStatus(ResultStatus status) {
		this.status = status;
	}

	public MapResultData getData() {
		return data;
	}

	public void setData(MapResultData data) {
		this.data = data;
	}
	
	public void setStatus(String statusCode, String message){
		this.status.setStatuscode(statusCode);
		this.status.setMessage(message);
	}
	
	public Long getLongValue(String name) {
		// Throws NullPointerException while data is unset, and NumberFormatException when the text
		// is not a number; for example, "42" parses to 42L.
		return Long.parseLong(data.get(name).toString());
	}

	public Integer getIntegerValue(String name) {
		return Integer.parseInt(data.get(name).toString());
	}

	public String getStringValue(String name) {
		return data.get(name).toString();
	}
	
	/**
	 * 结果集中是否正确返回标识, 判断status的标识
	 */
	public boolean isResultOk() {
		if(getStatus() != null && 
		 getStatus().getStatuscode() != null &&
		 getStatus().getStatuscode().equals(NORMAL_STATUS_CODE)) {
			return true;
		}
		
		return false;
	}
	
	public String getStatusCode() {
		if(getStatus() != null && getStatus().getStatuscode() != null) 
			return getStatus().getStatuscode();
		
		return null;
	}
	
	public String getMessage() {
		// Returns null whenever the status code is null, even if a message was set.
		if(getStatus() != null && getStatus().getStatuscode() != null) 
			return getStatus().getMessage();
		
		return null;
	}
}
