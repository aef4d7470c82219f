/*
 * Client for message-template definitions held by a remote service. Each method builds a
 * synchronous request through the inherited buildSyncEntityRequest and runs it at once. It passes
 * a path template, optional path parameters, an optional JSON body from JsonUtil, and this
 * instance. A null result gives null; otherwise the list call returns the result's entities and
 * the single-item calls return its entity.
 */
package com.galvavik.themeservice.api.client;

import com.galvavik.core.api.client.APIException;
import com.galvavik.core.api.client.BaseEntityRemoteAPI;
import com.galvavik.core.api.result.data.EntityResultData;
import com.galvavik.core.util.JsonUtil;
import com.galvavik.themeservice.api.MessageTemplateAPI;
import com.galvavik.themeservice.domain.MessageTemplateDef;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageTemplateRemoteAPI extends BaseEntityRemoteAPI<MessageTemplateDef> implements MessageTemplateAPI {

    private static final String STYLE_DEFS_API_URL = "/messagetemplates";

    /**
     * The {id} segment matches the "id" key that the single-item methods put into their parameter
     * map.
     */
    private static final String SINGLE_STYLE_DEF_API_URL = "/messagetemplates/{id}";

    @Override
    public List<MessageTemplateDef> getMessageTemplateDefs() throws APIException {
        EntityResultData<MessageTemplateDef> result = this.<MessageTemplateDef>buildSyncEntityRequest(0, STYLE_DEFS_API_URL, null,null, this).executeSync();
        if(result == null) return null;
        return result.getEntities();
    }

    @Override
    public MessageTemplateDef getMessageTemplateDef(Long id) throws APIException {
        Map<String, String> params = new HashMap<>();
        // A null id throws NullPointerException here, before any request is built.
        params.put("id", id.toString());
        EntityResultData<MessageTemplateDef> result = this.<MessageTemplateDef>buildSyncEntityRequest(0, SINGLE_STYLE_DEF_API_URL, params,null, this).executeSync();
        if(result == null) return null;
        return result.getEntity();
    }

    @Override
    public MessageTemplateDef createMessageTemplateDef(MessageTemplateDef sinStyleDef) throws APIException {
        // Create uses the collection path with a body and no parameters; if serialization fails,
        // JsonUtil makes the body an empty string.
        EntityResultData<MessageTemplateDef> result = this.<MessageTemplateDef>buildSyncEntityRequest(0, STYLE_DEFS_API_URL, null,JsonUtil.toJson(sinStyleDef), this).executeSync();
        if(result == null) return null;
        return result.getEntity();
    }

    @Override
    public MessageTemplateDef updateSyleDef(Long id,MessageTemplateDef sinStyleDef) throws APIException {
        Map<String, String> params = new HashMap<>();
        params.put("id", id.toString());
        EntityResultData<MessageTemplateDef> result = this.<MessageTemplateDef>buildSyncEntityRequest(0, SINGLE_STYLE_DEF_API_URL, params,JsonUtil.toJson(sinStyleDef), this).executeSync();
        if(result == null) return null;
        return result.getEntity();
    }

    @Override
    protected Class<MessageTemplateDef> getEntityClass() {
        return MessageTemplateDef.class;
    }
}
