/*
 * Declares blocking calls on an instance. They return its information, a boolean outcome or a list
 * of module resources, and each may throw APIException instead.
 */
package com.galvavik.core.api;

import com.galvavik.core.api.client.APIException;
import com.galvavik.core.api.result.InstanceResultData;
import com.galvavik.core.domain.ModuleResourceData;

import java.util.List;

public interface InstanceAPI {

    InstanceResultData getInstanceInfo() throws APIException;

    boolean refreshCache() throws APIException;

    boolean updateProperty(String propertyName, String value) throws APIException;

    List<ModuleResourceData> getModuleResourceMap(String path) throws APIException;

    boolean stopConsumer() throws APIException;
}
