package com.galvavik.core.api.result;

/**
 * The instance information as the server sends it.
 */
public class InstanceResultData extends MapResultData {

    private static final long serialVersionUID = 1L;
}
