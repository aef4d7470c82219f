package com.alsania.event;

/**
 * A stored notice popup: where it shows ("room", "all"...), its page, whether it can be closed,
 * and when it expires (epoch seconds). Read from JSON by Jackson.
 */
public class NewsHandleInfo {

    private String location;
    private String h5url;
    private boolean closeable;
    private long expiretime;

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getH5url() {
        return h5url;
    }

    public void setH5url(String h5url) {
        this.h5url = h5url;
    }

    public boolean isCloseable() {
        return closeable;
    }

    public void setCloseable(boolean closeable) {
        this.closeable = closeable;
    }

    public long getExpiretime() {
        return expiretime;
    }

    public void setExpiretime(long expiretime) {
        this.expiretime = expiretime;
    }
}
