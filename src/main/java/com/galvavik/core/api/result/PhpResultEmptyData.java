/*
 * Uses the same status handling as the map-based PHP result, but the payload is a list of strings.
 */
package com.galvavik.core.api.result;

import java.io.Serializable;
import java.util.List;

/**
 * PHP接口返回的结果，data为列表
 */
public class PhpResultEmptyData implements Serializable {
	
	public static final String NORMAL_STATUS_CODE = "0";
	
	private ResultStatus status;
	
	/**
	 * 需要返回一个空对象
	 */
	private List<String> data;
	
	/**
	 * Creating the status here lets setStatus(code, message) write into it directly. After
	 * setStatus(null), that overload throws NullPointerException.
	 */
	public PhpResultEmptyData() {
		this.status = new ResultStatus();
	}
	
	public ResultStatus getStatus() {
		return status;
	}

	public void setStatus(ResultStatus status) {
		this.status = status;
	}
	
	public List<String> getData() {
		return data;
	}

	public void setData(List<String> data) {
		this.data = data;
	}

	public void setStatus(String statusCode, String message){
		this.status.setStatuscode(statusCode);
		this.status.setMessage(message);
	}
	
	/**
	 * 结果集中是否正确返回标识, 判断status的标识
	 */
	public boolean isResultOk() {
		// Success requires a code of exactly "0"; a null status or a null code counts as failure.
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
		// The check is on the status code, not the message, so a message set without a code comes
		// back as null.
		if(getStatus() != null && getStatus().getStatuscode() != null) 
			return getStatus().getMessage();
		
		return null;
	}
}
