/*
 * Touch events go to the pinch detector first, and to the gesture detector only while no pinch is
 * running. Every gesture edits the one shared matrix and then calls applyMatrix, which pulls the
 * mapped picture back into place before handing the matrix to the view. fitImage rebuilds that
 * matrix from scratch whenever the drawable, the view size or the fallback screen size changes,
 * and it records fitScale, which every zoom limit is based on. The area is the view's own size
 * once it is laid out, and screenW/screenH only before that.
 */
package com.alsania.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.alsania.ui.ImageDragActivity;

/**
 * Full-screen picture viewer: the image is fitted to the screen area, can be pinched between its
 * fitted size and four times that, and dragged while larger than the area. A double tap toggles
 * between fitted and doubled, a single tap closes the activity, a long press offers saving.
 */
public class DragImageView extends ImageView {
    /**
     * Upper zoom limit as a multiple of fitScale, not an absolute scale.
     */
    private static final float MAX_ZOOM = 4f;

    private ImageDragActivity mActivity;
    private int screenW;
    private int screenH;
    private final Matrix matrix = new Matrix();
    /**
     * Scale at which the whole picture fits the area, which is also the smallest zoom allowed. It
     * stays 1 until fitImage succeeds once.
     */
    private float fitScale = 1f;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    public DragImageView(Context context) {
        this(context, null);
    }

    public DragImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float current = currentScale();
                float factor = detector.getScaleFactor();
                // Clamps the new scale into [fitScale, 4 × fitScale]; for example, fitScale 0.5,
                // current 1.8 and factor 1.25 give 2.25, which is clamped to 2.0.
                float target = Math.max(fitScale, Math.min(fitScale * MAX_ZOOM, current * factor));
                // Post-scaling by the ratio multiplies the existing scale, so the result equals
                // target. Pivoting on the focus keeps the point between the fingers still.
                matrix.postScale(target / current, target / current, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // GestureDetector reports scrolls, taps and long presses only for sequences whose
                // down event returned true.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The distances are the previous position minus the current one, hence the
                // negation. applyMatrix then cancels any part of the drag that would expose the
                // area's edge, so a fitted picture does not move.
                matrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mActivity != null) {
                    mActivity.finish();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float current = currentScale();
                // The 1% margin absorbs float rounding, so a picture at its fitted scale still
                // counts as fitted. With fitScale 0.5, a current scale of 0.5 goes to 1.0, and 1.3
                // goes back to 0.5.
                float target = current > fitScale * 1.01f ? fitScale : fitScale * 2f;
                matrix.postScale(target / current, target / current, e.getX(), e.getY());
                applyMatrix();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // The save dialog appears only when no long-click listener has consumed the press.
                if (!performLongClick() && mActivity != null) {
                    mActivity.showSaveDialog();
                }
            }
        });
    }

    public void setmActivity(ImageDragActivity activity) {
        this.mActivity = activity;
    }

    /**
     * Height of the area the image is fitted to, in px.
     */
    public void setScreen_H(int screenH) {
        this.screenH = screenH;
        // Refits at once; while the other dimension is still 0, fitImage returns without changes.
        fitImage();
    }

    public void setScreen_W(int screenW) {
        this.screenW = screenW;
        fitImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    private int areaWidth() {
        // getWidth() is 0 before the first layout, so the size passed in from outside is used
        // until then.
        return getWidth() > 0 ? getWidth() : screenW;
    }

    private int areaHeight() {
        return getHeight() > 0 ? getHeight() : screenH;
    }

    /**
     * Scales the picture to fit the area and centres it.
     */
    private void fitImage() {
        Drawable d = getDrawable();
        int w = areaWidth();
        int h = areaHeight();
        // Drawables without an intrinsic size report -1, so nothing is done for them; the matrix
        // and fitScale keep their previous values.
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || w <= 0 || h <= 0) {
            return;
        }
        // For example, a 1080×1920 area and a 2000×1000 image give min(0.54, 1.92) = 0.54. The
        // image becomes 1080×540 and is shifted down by (1920 − 540) / 2 = 690.
        fitScale = Math.min(w / (float) d.getIntrinsicWidth(), h / (float) d.getIntrinsicHeight());
        matrix.reset();
        matrix.postScale(fitScale, fitScale);
        matrix.postTranslate((w - d.getIntrinsicWidth() * fitScale) / 2f,
                (h - d.getIntrinsicHeight() * fitScale) / 2f);
        setImageMatrix(matrix);
    }

    /**
     * Reading the X scale alone is enough because every scale here is uniform and nothing rotates.
     */
    private float currentScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Keeps the picture centred on an axis where it is smaller than the area, and its edges at or
     * beyond the area's edges where it is larger.
     */
    private void applyMatrix() {
        Drawable d = getDrawable();
        if (d != null) {
            RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            // The picture's bounds in view coordinates after the current scale and shift.
            matrix.mapRect(rect);
            int w = areaWidth();
            int h = areaHeight();
            float dx = 0;
            float dy = 0;
            // A picture narrower than the area is centred. A wider one has its edge snapped back
            // only if it moved inside; for example, with w = 1080 and the rect spanning 100..2260,
            // dx = −100.
            if (rect.width() <= w) {
                dx = (w - rect.width()) / 2f - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < w) {
                dx = w - rect.right;
            }
            if (rect.height() <= h) {
                dy = (h - rect.height()) / 2f - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < h) {
                dy = h - rect.bottom;
            }
            // Applied after the scale or drag, so the correction is in screen pixels.
            matrix.postTranslate(dx, dy);
        }
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Taps and drags are skipped while pinching, so moving fingers do not also pan.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // Always consumes the event so the rest of the gesture keeps arriving here.
        return true;
    }
}
