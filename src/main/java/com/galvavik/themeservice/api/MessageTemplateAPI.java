/*
 * Remote operations on message template definitions: list, fetch by id, create, and update by id.
 */
package com.galvavik.themeservice.api;

import com.galvavik.core.api.client.APIException;
import com.galvavik.themeservice.domain.MessageTemplateDef;

import java.util.List;

public interface MessageTemplateAPI {

    List<MessageTemplateDef> getMessageTemplateDefs() throws APIException;

    MessageTemplateDef getMessageTemplateDef(Long id) throws APIException;

    /**
     * Returns the definition as the server answers it.
     */
    MessageTemplateDef createMessageTemplateDef(MessageTemplateDef messageTemplateDef) throws APIException;

    MessageTemplateDef updateSyleDef(Long id, MessageTemplateDef messageTemplateDef) throws APIException;
}
