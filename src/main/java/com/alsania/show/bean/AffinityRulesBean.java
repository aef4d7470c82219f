/*
 * Serializable value holder for one closeness rule record: an id, a description, a dateline, an
 * event type id with subtype, a limit, a calculation type and a value. It performs no calculation
 * itself; fields come from the eight-argument constructor or the setters and are returned
 * unchanged.
 */
package com.alsania.show.bean;

import java.io.Serializable;

public class AffinityRulesBean implements Serializable{
    private int id;
    private String desc;
    /**
     * dateline is the only long field, so callers should not narrow it to int when passing or
     * reading it.
     */
    private long dateline;
    private int eventTypeId;
    private String eventSubtype;
    private int limit;
    private String calculationType;
    private int value;

    public AffinityRulesBean() {
    }

    /**
     * Positional arguments: id, eventTypeId, limit and value are all int and can be swapped
     * without a compile error, and no argument is checked.
     */
    public AffinityRulesBean(int id, String desc, long dateline, int eventTypeId, String eventSubtype, int limit, String calculationType, int value) {
        this.id = id;
        this.desc = desc;
        this.dateline = dateline;
        this.eventTypeId = eventTypeId;
        this.eventSubtype = eventSubtype;
        this.limit = limit;
        this.calculationType = calculationType;
        this.value = value;
    }

    public int getId() {
        return id;
    }

    public String getDesc() {
        return desc;
    }

    public long getDateline() {
        return dateline;
    }

    public int getEventTypeId() {
        return eventTypeId;
    }

    public String getEventSubtype() {
        return eventSubtype;
    }

    public int getLimit() {
        return limit;
    }

    public String getCalculationType() {
        return calculationType;
    }

    public int getValue() {
        return value;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDateline(long dateline) {
        this.dateline = dateline;
    }

    public void setEventTypeId(int eventTypeId) {
        this.eventTypeId = eventTypeId;
    }

    public void setEventSubtype(String eventSubtype) {
        this.eventSubtype = eventSubtype;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setCalculationType(String calculationType) {
        this.calculationType = calculationType;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
