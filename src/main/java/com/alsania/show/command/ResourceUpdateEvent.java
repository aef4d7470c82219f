package com.alsania.show.command;

/**
 * Posted when the resource tables have been replaced; type 0 means all tables.
 */
public class ResourceUpdateEvent {
    public int type;

    public ResourceUpdateEvent(int type) {
        this.type = type;
    }
}
