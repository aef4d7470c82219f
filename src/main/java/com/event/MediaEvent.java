/*
 * Pairs one type from a fixed set of screen events with untyped arguments. Receivers must know
 * each type's arguments and their order.
 */
package com.event;

/**
 * Posted on EventBus to the push screen: layout changes, beauty settings and dialogs.
 */
public class MediaEvent {

    public enum LayoutEventType {
        IF_H5_DIALOG_RESUME,
        BEAUTY_CHANGE,
        BEAUTY_RESET,
        BEAUTY_FILTER_NAME,
        BEAUTY_FILTER_VALUE,
        CHANGE_LAYOUT_TO_PK_MODE,
        CHANGE_LAYOUT_TO_FULL_SCREEN,
        SHOW_RESET_DIALOG,
        BEAUTY_DIALOG_DISMISS,
        RESET_BEAUTY
    }

    private final LayoutEventType type;
    private final Object[] params;

    /**
     * When no extra arguments are given, params is an empty array.
     */
    public MediaEvent(LayoutEventType type, Object... params) {
        this.type = type;
        this.params = params;
    }

    public LayoutEventType getType() {
        return type;
    }

    public Object[] getParams() {
        return params;
    }
}
