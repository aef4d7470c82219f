// Stand-in for the Zego live-room SDK (com.zego.zegoliveroom, not served).
package com.zego.zegoliveroom.constants;

public class ZegoConstants {

    public static class RoomRole {
        public static final int Anchor = 1;
        public static final int Audience = 2;
    }

    public static class PublishFlag {
        public static final int JoinPublish = 0;
        public static final int SingleAnchor = 4;
    }

    public static class StreamUpdateType {
        public static final int Added = 2001;
        public static final int Deleted = 2002;
    }

    public static class PublishConfig {
        public static final String PUBLISH_CUSTOM_TARGET = "publish_customer_url";
    }
}
