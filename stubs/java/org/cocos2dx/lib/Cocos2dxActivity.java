// Stand-in for cocos2d-x's org.cocos2dx.lib.Cocos2dxActivity (the app's fork, built on its BaseActivity).
// No engine is loaded and no scene runs: the container gets a blank surface, and work for the GL thread
// is dropped because there is no GL thread. The engine's callbacks are declared for the room to supply.
package org.cocos2dx.lib;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.alsania.ui.BaseActivity;

import org.json.JSONObject;

public abstract class Cocos2dxActivity extends BaseActivity {
    private static Context sContext;

    protected Cocos2dxGLSurfaceView mGLSurfaceView;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
    }

    public void initWithFrameContainer(FrameLayout container) {
        mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
        container.addView(mGLSurfaceView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public void setShouldHandleTouch(boolean handle) {
        if (mGLSurfaceView != null) {
            mGLSurfaceView.setHandleTouch(handle);
        }
    }

    public void runOnGLThread(Runnable runnable) {
        // No engine, so no GL thread: nothing runs the work.
    }

    protected abstract void onGLSurfaceViewCreate();

    public abstract void onCocoEngineReady();

    public abstract void onGameReady(int state);

    protected abstract void onGameClose();

    protected abstract void onGotoRoomLiveShow(int roomId, int type);

    public abstract void sendGameRequest(String body, String path);

    protected abstract void cocosAction();

    protected abstract void cocosDisplayButton();

    public abstract void onCocosToAppPlayBubbleMsg(String json);

    public abstract void onCocosToAppMinimize(int mode, String icon);

    protected abstract void sendCocosXmppMsg(String msg);

    public abstract void onToAppPlaySvgaAnimation(JSONObject msg);

    public abstract void startPublishGame(String message);

    public abstract void stopPublishGame();

    protected abstract void onCocosInitDone();
}
