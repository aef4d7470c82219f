package com.alsania.utils.text;

import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shows text with emoji image spans and lets animated emoji (FileDrawable GIFs) redraw the
 * TextView that holds them.
 */
public class TextEmojiHelper {
    /**
     * Drawables keep their callback only weakly, so each view's callback is held here for as long
     * as the view lives.
     */
    private static final Map<TextView, ViewCallback> callbacks = new WeakHashMap<>();

    public static void setEmojiText(TextView textView, CharSequence text) {
        textView.setText(text);
        if (text instanceof Spanned) {
            attachSpans(textView, (Spanned) text);
        }
    }

    public static void attachSpans(TextView textView, Spanned text) {
        if (text == null) {
            return;
        }
        ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
        if (spans.length == 0) {
            return;
        }
        ViewCallback callback = callbacks.get(textView);
        if (callback == null) {
            callback = new ViewCallback(textView);
            callbacks.put(textView, callback);
        }
        for (ImageSpan span : spans) {
            Drawable d = span.getDrawable();
            if (d != null) {
                d.setCallback(callback);
            }
        }
    }

    private static class ViewCallback implements Drawable.Callback {
        private final WeakReference<TextView> viewRef;

        ViewCallback(TextView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void invalidateDrawable(Drawable who) {
            TextView view = viewRef.get();
            if (view != null) {
                view.invalidate();
            }
        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {
            TextView view = viewRef.get();
            if (view != null) {
                view.postDelayed(what, Math.max(0, when - android.os.SystemClock.uptimeMillis()));
            }
        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {
            TextView view = viewRef.get();
            if (view != null) {
                view.removeCallbacks(what);
            }
        }
    }
}
