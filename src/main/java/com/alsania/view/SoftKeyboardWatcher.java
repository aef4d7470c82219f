/*
 * Reports soft-keyboard show and hide events for an activity by comparing the window's visible
 * height after each layout pass. attach creates a watcher and sets its listener, and the height
 * change is handed on as the keyboard height.
 */
package com.alsania.view;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class SoftKeyboardWatcher {
    private View decorView;
    /**
     * Last recorded visible frame height in pixels; 0 means no layout has been measured yet.
     */
    private int visibleHeight;
    private KeyboardListener listener;

    public SoftKeyboardWatcher(Activity activity) {
        decorView = activity.getWindow().getDecorView();

        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                decorView.getWindowVisibleDisplayFrame(r);

                int height = r.height();

                // The first layout only records the baseline and reports nothing.
                if (visibleHeight == 0) {
                    visibleHeight = height;
                    return;
                }

                if (visibleHeight == height) {
                    return;
                }

                // Only changes above 200 pixels count, and only they move the baseline. Example:
                // 1800 to 1000 reports shown with 800; a 150-pixel change is ignored and the
                // baseline stays at 1800.
                if (visibleHeight - height > 200) {
                    if (listener != null) {
                        listener.onKeyboardShown(visibleHeight - height);
                    }

                    visibleHeight = height;
                    return;
                }

                if (height - visibleHeight > 200) {
                    if (listener != null) {
                        listener.onKeyboardHidden(height - visibleHeight);
                    }

                    visibleHeight = height;
                    return;
                }
            }
        });
    }

    private void setListener(KeyboardListener listener) {
        this.listener = listener;
    }

    public static void attach(Activity activity, KeyboardListener listener) {
        new SoftKeyboardWatcher(activity).setListener(listener);
    }

    public interface KeyboardListener {
        void onKeyboardShown(int keyboardHeight);

        void onKeyboardHidden(int keyboardHeight);
    }
}
