/*
 * Immutable event carrier: a type plus either an int value or an Object extra, depending on the
 * constructor used, while the other stays 0 or null.
 */
package com.alsania.show.command;

public class EventMessage {
    //事件类型
    private EventType type;
    //事件实质信息
    private int value;
    private Object extra;

    public EventMessage(EventType type) {
        super();
        this.type = type;
    }

    public EventMessage(EventType type, int value) {
        super();
        this.type = type;
        this.value = value;
    }

    /**
     * A boxed Integer argument matches this constructor before the int one, so it lands in extra
     * and value stays 0.
     */
    public EventMessage(EventType type, Object extra) {
        super();
        this.type = type;
        this.extra = extra;
    }

    public EventType getType() {
        return type;
    }

    public int getValue() {
        return value;
    }

    public Object getExtra() {
        return extra;
    }

    public enum EventType {//事件类型
        RECALLED_MESSAGE,
        KAIBO,
        CARD_OTHER,
        SHOW_CLOTH,
        SHOW_TOP_CHAT,
        SHOW_CHAT,
        RESUME_MINIMIZED_GAME,
        FIGHTKING_START,
        FIGHTKING_END,
        AUDIO_SHOW_ITEM_BEAUTY_DIALOG_DISMISS
    }
}
