package com.alsania.show.bean;

/**
 * A poster of the room's slide-out panel: its image and the action (link) a tap opens.
 */
public class SlidePosterBean {

    private String action;
    private String image;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
