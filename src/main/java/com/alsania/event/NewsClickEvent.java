package com.alsania.event;

/**
 * A tap in a notice page asking the room to open something: the poster page (url) or the gift
 * panel.
 */
public class NewsClickEvent {

    public enum Type {
        PULL_UP_POSTER,
        PULL_UP_GIFT
    }

    private final Type type;
    private final String url;

    public NewsClickEvent(Type type) {
        this(type, null);
    }

    public NewsClickEvent(Type type, String url) {
        this.type = type;
        this.url = url;
    }

    public Type getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
