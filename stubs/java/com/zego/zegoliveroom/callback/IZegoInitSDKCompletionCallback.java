// Stand-in for the Zego live-room SDK (com.zego.zegoliveroom, not served).
package com.zego.zegoliveroom.callback;

public interface IZegoInitSDKCompletionCallback {
    void onInitSDK(int errorCode);
}
