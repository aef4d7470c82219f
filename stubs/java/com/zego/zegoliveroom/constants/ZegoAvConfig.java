// Stand-in for the Zego live-room SDK (com.zego.zegoliveroom, not served).
package com.zego.zegoliveroom.constants;

public class ZegoAvConfig {

    public static class Level {
        public static final int VeryLow = 0;
        public static final int Low = 1;
        public static final int Generic = 2;
        public static final int High = 3;
        public static final int VeryHigh = 4;
        public static final int SuperHigh = 5;
    }

    private final int level;
    private int videoBitrate;
    private int videoFPS;

    /**
     * Only stores the level; the SDK also presets video settings from it.
     */
    public ZegoAvConfig(int level) {
        this.level = level;
    }

    public void setVideoBitrate(int bitrate) {
        this.videoBitrate = bitrate;
    }

    public void setVideoFPS(int fps) {
        this.videoFPS = fps;
    }
}
