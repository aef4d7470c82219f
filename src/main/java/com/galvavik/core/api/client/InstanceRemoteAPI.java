/*
 * Implements InstanceAPI with blocking calls. Each method builds a synchronous request through
 * buildSyncRequest, passing this object as the tag, runs executeSync on the calling thread and
 * unwraps the result. getInstanceInfo and getModuleResourceMap use method code 0 with no body.
 * refreshCache, updateProperty and stopConsumer use method code 1 with a JSON body made by
 * JsonUtil.
 */
package com.galvavik.core.api.client;

import com.galvavik.core.api.InstanceAPI;
import com.galvavik.core.api.request.OpInstanceReq;
import com.galvavik.core.api.request.PropertyReq;
import com.galvavik.core.api.result.InstanceResultData;
import com.galvavik.core.api.result.ModuleResourceResultData;
import com.galvavik.core.api.result.data.BooleanResultData;
import com.galvavik.core.domain.ModuleResourceData;
import com.galvavik.core.util.JsonUtil;
import com.galvavik.services.api.http.HttpSyncRequest;

import java.util.List;

public class InstanceRemoteAPI extends BaseRemoteAPI implements InstanceAPI {

	private static final String INSTANCE_PROPERTIES_API_URL = "/instance/properties";

	private static final String INSTANCE_API_URL = "/instance";

	@Override
	public InstanceResultData getInstanceInfo() throws APIException {

		HttpSyncRequest<InstanceResultData> syncRequest = buildSyncRequest(
				0, INSTANCE_API_URL, null, null, this,
				InstanceResultData.class);

		return syncRequest.executeSync();
	}

	@Override
	public boolean refreshCache() throws APIException {

		// RefreshCache and StopConsumer share INSTANCE_API_URL; only the op in the JSON body tells
		// them apart.
		OpInstanceReq operationReq = new OpInstanceReq();
		operationReq.setOp(OpInstanceReq.Operation.RefreshCache);

		HttpSyncRequest<BooleanResultData> syncRequest = buildSyncRequest(
				1, INSTANCE_API_URL, null,
				JsonUtil.toJson(operationReq), this, BooleanResultData.class);

		BooleanResultData booleanResultData = syncRequest.executeSync();
		// The result is the isSuccess flag of the returned BooleanResultData.
		return booleanResultData.isSuccess();
	}

	@Override
	public boolean updateProperty(String propertyName, String value)
			throws APIException {
		PropertyReq req=new PropertyReq();
		req.setPropertyName(propertyName);
		req.setValue(value);
		
		HttpSyncRequest<BooleanResultData> syncRequest = buildSyncRequest(
				1, INSTANCE_PROPERTIES_API_URL, null,
				JsonUtil.toJson(req), this, BooleanResultData.class);
		
		 BooleanResultData booleanResultData = syncRequest.executeSync();
		
		return booleanResultData.isSuccess();
	}

	@Override
	public List<ModuleResourceData> getModuleResourceMap(String path)
			throws APIException {

		// The caller's path goes straight into buildHttpUrl. It may be relative, begin with http:
		// to skip the base path, or hold {name} placeholders. With no params, only appId,
		// accessToken, timestamp and req_id can fill those placeholders.
		HttpSyncRequest<ModuleResourceResultData> syncRequest = buildSyncRequest(
				0, path, null, null, this,
				ModuleResourceResultData.class);
		ModuleResourceResultData moduleResourceResultData = syncRequest
				.executeSync();
		return moduleResourceResultData.getModuleResourceDataList();
	}
	
	@Override
	public boolean stopConsumer()throws APIException {
		OpInstanceReq operationReq = new OpInstanceReq();
		operationReq.setOp(OpInstanceReq.Operation.StopConsumer);

		HttpSyncRequest<BooleanResultData> syncRequest = buildSyncRequest(
				1, INSTANCE_API_URL, null,
				JsonUtil.toJson(operationReq), this, BooleanResultData.class);

		BooleanResultData booleanResultData = syncRequest.executeSync();
		return booleanResultData.isSuccess();
	}

}
