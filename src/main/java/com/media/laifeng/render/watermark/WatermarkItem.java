package com.media.laifeng.render.watermark;

/**
 * A named watermark layer; adding a layer again under the same name replaces it.
 */
public class WatermarkItem {

    private String name;
    private WatermarkImage image;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setImage(WatermarkImage image) {
        this.image = image;
    }

    public WatermarkImage getImage() {
        return image;
    }
}
