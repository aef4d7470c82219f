package com.alsania.data;

/**
 * A frame picture laid over a room cover; type tells where it goes.
 */
public class FramePic {

    private int type;
    private String url;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
