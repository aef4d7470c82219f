package com.galvavik.core.api.result;

import java.util.HashMap;

/**
 * A result whose data is a plain key/value object.
 */
public class MapResultData extends HashMap<String, Object> implements ResultData {

    private static final long serialVersionUID = 1L;
}
