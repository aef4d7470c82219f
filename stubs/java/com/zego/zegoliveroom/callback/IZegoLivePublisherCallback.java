// Stand-in for the Zego live-room SDK (com.zego.zegoliveroom, not served).
package com.zego.zegoliveroom.callback;

import java.util.HashMap;

public interface IZegoLivePublisherCallback {
    void onPublishStateUpdate(int stateCode, String streamID, HashMap<String, Object> streamInfo);
}
