package com.galvavik.core.domain;

import java.util.HashMap;

/**
 * One module resource entry as the server lists it.
 */
public class ModuleResourceData extends HashMap<String, Object> {

    private static final long serialVersionUID = 1L;
}
