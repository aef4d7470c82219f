// Stand-in for cocos2d-x's org.cocos2dx.lib.Cocos2dxGLSurfaceView: a blank, transparent view, as the
// surface shows with no scene; it takes touches only while the game asks for them.
package org.cocos2dx.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

public class Cocos2dxGLSurfaceView extends View {
    private boolean handleTouch;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    void setHandleTouch(boolean handleTouch) {
        this.handleTouch = handleTouch;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return handleTouch;
    }

    public void onResume() {
        // No GL thread to resume.
    }
}
