package com.alsania.view.hall;

/**
 * Posted on EventBus by the hall views to restyle the live-shows header. key names the change;
 * params carry its values in the order the receiver reads them.
 */
public class CategoryEvent {
    private final String key;
    private final Object[] params;

    public CategoryEvent(String key, Object... params) {
        this.key = key;
        this.params = params;
    }

    public String getKey() {
        return key;
    }

    public Object[] getParams() {
        return params;
    }

    /**
     * The first value, or null when none was given.
     */
    public Object getData() {
        return params != null && params.length > 0 ? params[0] : null;
    }
}
