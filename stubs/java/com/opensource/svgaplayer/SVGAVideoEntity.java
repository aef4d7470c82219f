// Stand-in for the SVGA player's com.opensource.svgaplayer.SVGAVideoEntity (not served): no frames.
package com.opensource.svgaplayer;

public class SVGAVideoEntity {
    final int frames = 0;

    SVGAVideoEntity() {
    }
}
