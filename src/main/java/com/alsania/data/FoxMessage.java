package com.alsania.data;

/**
 * One notice of the floating fox assistant, listed in its dialog. Filled through AppConfig.addMessage.
 */
public class FoxMessage {

    private int id;
    private String title;
    private String content;
    /** Page opened when the notice is tapped; may be empty. */
    private String url;
    /** Arrival time in seconds. */
    private long time;

    public FoxMessage(int id, String title, String content, String url, long time) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.url = url;
        this.time = time;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public long getTime() {
        return time;
    }
}
