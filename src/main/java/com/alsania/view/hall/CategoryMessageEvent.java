package com.alsania.view.hall;

/**
 * Posted on EventBus to the hall: action names what to do, data is its argument.
 */
public class CategoryMessageEvent {
    private final String action;
    private final Object data;

    public CategoryMessageEvent(String action, Object data) {
        this.action = action;
        this.data = data;
    }

    public String getAction() {
        return action;
    }

    public Object getData() {
        return data;
    }
}
