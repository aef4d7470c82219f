package com.alsania.event;

/**
 * An action taken on a row of a user or history list, posted on EventBus to the screen owning
 * the list. FOLLOW values: follow type, user id, then the row's position(s).
 */
public class HistoryRecordEvent {

    public enum Type {
        FOLLOW
    }

    private final Type type;
    private final Object[] values;

    public HistoryRecordEvent(Type type, Object... values) {
        this.type = type;
        this.values = values;
    }

    public Type getType() {
        return type;
    }

    public Object[] getValues() {
        return values;
    }
}
