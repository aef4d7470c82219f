package com.alsania.show.utils.download.bean;

/**
 * A resource to fetch ahead of time, from the "preloads" table or the user's list. sourceType 1
 * is a game package (kept by name, versioned by code), others are plain cached files. Sorted with
 * the highest priority first.
 */
public class PreLoadResourceInfo implements Comparable<PreLoadResourceInfo> {

    public int id;
    public String url;
    public String code;
    public int version;
    public int category;
    public int sourceType;
    public int priority;

    @Override
    public int compareTo(PreLoadResourceInfo other) {
        return Integer.compare(other.priority, priority);
    }
}
