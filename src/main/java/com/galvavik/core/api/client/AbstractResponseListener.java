/*
 * Adapts the listener interface to two hooks: a response goes to processResultData, and both
 * failure forms reach processError. A ResultStatus is first turned into an APIError carrying its
 * status code and message.
 */
package com.galvavik.core.api.client;

import com.galvavik.core.api.result.ResultData;
import com.galvavik.core.api.result.ResultStatus;

public abstract class AbstractResponseListener<T extends ResultData> implements ResponseListener<T> {

	
	
	@Override
	public void onResponse(T data) {
		processResultData(data);
	}

	@Override
	public void onFailure(ResultStatus resultStatus) {
		APIError e = new APIError();
		e.setErrorCode(resultStatus.getStatuscode());
		e.setMessage(resultStatus.getMessage());
		processError(e);
	}
	
	@Override
	public void onFailure(Error error) {
		processError(error);		
	}
	
	protected abstract void processError(Error error);
	
	
	protected abstract void processResultData(T data);

	
}
