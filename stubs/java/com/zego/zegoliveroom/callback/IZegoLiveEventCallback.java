// Stand-in for the Zego live-room SDK (com.zego.zegoliveroom, not served).
package com.zego.zegoliveroom.callback;

import java.util.HashMap;

public interface IZegoLiveEventCallback {
    void onLiveEvent(int event, HashMap<String, String> info);
}
