/*
 * Remote operations on style definitions: list, fetch by id, create, and update by id.
 */
package com.galvavik.themeservice.api;

import com.galvavik.core.api.client.APIException;
import com.galvavik.themeservice.domain.StyleDef;

import java.util.List;

public interface StyleAPI {

    List<StyleDef> getStyleDefs() throws APIException;

    StyleDef getStyleDef(Long id) throws APIException;

    StyleDef createStyleDef(StyleDef styleDef) throws APIException;

    StyleDef updateSyleDef(Long id, StyleDef styleDef) throws APIException;
}
