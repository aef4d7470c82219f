// Stand-in for the SVGA player's com.opensource.svgaplayer.SVGADynamicEntity (not served): keeps the
// images meant for named slots.
package com.opensource.svgaplayer;

import java.util.HashMap;

public class SVGADynamicEntity {
    final HashMap<String, String> dynamicImages = new HashMap<>();

    public void setDynamicImage(String url, String forKey) {
        dynamicImages.put(forKey, url);
    }
}
