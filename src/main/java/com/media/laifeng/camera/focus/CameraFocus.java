/*
 * An image view that marks a focus point by shrinking around it. startFocus records the point and
 * plays a 300 ms animation from scale 1 down to targetScale. Each animation frame lays the view
 * out again, centered on that point.
 */
package com.media.laifeng.camera.focus;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.utils.DensityUtil;

public class CameraFocus extends AppCompatImageView {
    private ValueAnimator animator;
    private float focusX;
    private float focusY;
    private int baseWidth;
    private int baseHeight;
    private float targetScale;

    public CameraFocus(Context context) {
        this(context, (AttributeSet)null);
    }

    public CameraFocus(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraFocus(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.baseWidth = DensityUtil.dpToPx(72.0F);
        this.baseHeight = DensityUtil.dpToPx(72.0F);
        this.targetScale = 0.666F;
    }

    public void startFocus(float focusX, float focusY) {
        if (this.animator == null) {
            // Built once on first use and then reused; its listener reads focusX and focusY on
            // every frame, so later calls only need to update those fields.
            this.animator = ValueAnimator.ofFloat(new float[]{1.0F, this.targetScale}).setDuration(300L);
            this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    float scale = ((Float)animation.getAnimatedValue()).floatValue();
                    CameraFocus.this.applyScale(scale);
                }
            });
        } else if (this.animator.isRunning()) {
            // A running animation is ended first, which jumps it to its final size, and start then
            // replays it from full size at the new point.
            this.animator.end();
        }

        this.focusX = focusX;
        this.focusY = focusY;
        this.animator.start();
    }

    // Shrinks the focus frame around the touch point.
    private void applyScale(float scale) {
        // Example with a 216 px base: scale 0.666 gives w = 143, and w / 2 truncates to 71, so
        // left = focusX - 71.
        int w = (int)((float)this.baseWidth * scale);
        int h = (int)((float)this.baseHeight * scale);
        int left = (int)(this.focusX - (float)(w / 2));
        int top = (int)(this.focusY - (float)(h / 2));
        this.layout(left, top, left + w, top + h);
    }
}
