package com.media.laifeng.render.params;

import com.media.laifeng.render.watermark.WatermarkItem;

import java.util.ArrayList;
import java.util.List;

/**
 * What is drawn over the camera picture: the watermark layers, in drawing order.
 */
public class RenderParams {

    private final List<WatermarkItem> watermarks = new ArrayList<>();

    /**
     * A layer with the name of an existing one takes its place.
     */
    public synchronized void addWatermark(WatermarkItem item) {
        for (int i = 0; i < watermarks.size(); i++) {
            String name = watermarks.get(i).getName();
            if (name != null && name.equals(item.getName())) {
                watermarks.set(i, item);
                return;
            }
        }
        watermarks.add(item);
    }

    public synchronized List<WatermarkItem> getWatermarks() {
        return new ArrayList<>(watermarks);
    }
}
