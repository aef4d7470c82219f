// Stand-in for the SVGA player's com.opensource.svgaplayer.SVGAImageView (not served): it shows
// nothing and, having no frames to play, reports the animation done at once.
package com.opensource.svgaplayer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {
    private SVGACallback callback;

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    public boolean isAnimating() {
        // Nothing is ever left playing.
        return false;
    }

    public void startAnimation() {
        if (!(getDrawable() instanceof SVGADrawable)) {
            return;
        }
        // No frames: the run ends as soon as it starts.
        if (callback != null) {
            callback.onFinished();
        }
    }

    public void stepToFrame(int frame, boolean andPlay) {
        Drawable drawable = getDrawable();
        if (!(drawable instanceof SVGADrawable)) {
            return;
        }
        if (frame < 0 || frame >= ((SVGADrawable) drawable).videoItem.frames) {
            return;
        }
        if (andPlay) {
            startAnimation();
        }
    }

    public void stopAnimation() {
        // Nothing is playing.
    }
}
