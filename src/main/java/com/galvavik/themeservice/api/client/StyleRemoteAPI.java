/*
 * Client for style definitions, built the same way as the message-template client. Each call makes
 * a synchronous entity request from a path under /styles, an optional id parameter and an optional
 * JSON body. It returns null when the result is null and otherwise returns the result's entity or
 * entity list.
 */
package com.galvavik.themeservice.api.client;

import com.galvavik.core.api.client.APIException;
import com.galvavik.core.api.client.BaseEntityRemoteAPI;
import com.galvavik.core.api.result.data.EntityResultData;
import com.galvavik.core.util.JsonUtil;
import com.galvavik.themeservice.api.StyleAPI;
import com.galvavik.themeservice.domain.StyleDef;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StyleRemoteAPI extends BaseEntityRemoteAPI<StyleDef> implements StyleAPI {

    private static final String STYLE_DEFS_API_URL = "/styles";

    private static final String SINGLE_STYLE_DEF_API_URL = "/styles/{id}";

    @Override
    public List<StyleDef> getStyleDefs() throws APIException {
        // Reads the whole collection with neither parameters nor a body.
        EntityResultData<StyleDef> result = this.<StyleDef>buildSyncEntityRequest(0, STYLE_DEFS_API_URL, null,null, this).executeSync();
        if(result == null) return null;
        return result.getEntities();
    }

    @Override
    public StyleDef getStyleDef(Long id) throws APIException {
        Map<String, String> params = new HashMap<>();
        // The "id" key matches the {id} placeholder of the single-style path; a null id throws
        // NullPointerException first.
        params.put("id", id.toString());
        EntityResultData<StyleDef> result = this.<StyleDef>buildSyncEntityRequest(0, SINGLE_STYLE_DEF_API_URL, params,null, this).executeSync();
        if(result == null) return null;
        return result.getEntity();
    }

    @Override
    public StyleDef createStyleDef(StyleDef sinStyleDef) throws APIException {
        EntityResultData<StyleDef> result = this.<StyleDef>buildSyncEntityRequest(0, STYLE_DEFS_API_URL, null,JsonUtil.toJson(sinStyleDef), this).executeSync();
        if(result == null) return null;
        return result.getEntity();
    }

    @Override
    public StyleDef updateSyleDef(Long id,StyleDef sinStyleDef) throws APIException {
        Map<String, String> params = new HashMap<>();
        params.put("id", id.toString());
        // Update combines the id parameter with a JSON body of the new definition; if
        // serialization fails, JsonUtil makes the body an empty string.
        EntityResultData<StyleDef> result = this.<StyleDef>buildSyncEntityRequest(0, SINGLE_STYLE_DEF_API_URL, params,JsonUtil.toJson(sinStyleDef), this).executeSync();
        if(result == null) return null;
        return result.getEntity();
    }

    @Override
    protected Class<StyleDef> getEntityClass() {
        return StyleDef.class;
    }
}
