package com.alsania.data;

/**
 * The hint bubble over the room's play box: background image, text, and whether to show it (1).
 */
public class PlayBoxBubble {

    private String bg;
    private int show;
    private String text;

    public String getBg() {
        return bg;
    }

    public void setBg(String bg) {
        this.bg = bg;
    }

    public int getShow() {
        return show;
    }

    public void setShow(int show) {
        this.show = show;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
