// The host's GL surface (Robolectric gives GLSurfaceView no GL thread and no EGL): the renderer
// gets a thread of its own, as on a device. While the view is resumed and laid out, its surface is
// created and sized on that thread (again after each pause, when a device loses the GL context);
// queued events run there in order, and each render request draws one frame. GL calls draw nothing
// here, so no picture is made. Registered for every test in src/test/resources/robolectric.properties.
package stubs.host;

import android.opengl.GLSurfaceView;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

@Implements(GLSurfaceView.class)
public class GlSurfaceStandIn extends ShadowSurfaceView {
    @RealObject
    private GLSurfaceView view;
    private volatile GLSurfaceView.Renderer renderer;
    private ExecutorService glThread;
    private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
    private boolean resumed;
    private volatile boolean hasSurface;
    private int width;
    private int height;
    private final AtomicBoolean drawQueued = new AtomicBoolean();

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        if (this.renderer != null) {
            throw new IllegalStateException("setRenderer has already been called for this instance.");
        }
        this.renderer = renderer;
        glThread = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "GLThread");
            t.setDaemon(true);
            return t;
        });
        view.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> updateSurface());
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // as the GL thread ends when its view leaves the window; events queued before still run
                hasSurface = false;
                glThread.shutdown();
            }
        });
    }

    @Implementation
    protected void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
    }

    @Implementation
    protected int getRenderMode() {
        return renderMode;
    }

    @Implementation
    protected void queueEvent(Runnable event) {
        run(event);
    }

    @Implementation
    protected void requestRender() {
        if (hasSurface && drawQueued.compareAndSet(false, true)) {
            run(() -> {
                drawQueued.set(false);
                if (hasSurface) {
                    renderer.onDrawFrame(null);
                }
            });
        }
    }

    @Implementation
    protected void onResume() {
        resumed = true;
        view.post(this::updateSurface);
    }

    @Implementation
    protected void onPause() {
        resumed = false;
        hasSurface = false;
    }

    /** Main thread: a resumed, laid-out view gets its surface created or resized on the GL thread. */
    private void updateSurface() {
        final int w = view.getWidth();
        final int h = view.getHeight();
        if (!resumed || renderer == null || w == 0 || h == 0) {
            return;
        }
        final boolean create = !hasSurface;
        if (!create && w == width && h == height) {
            return;
        }
        hasSurface = true;
        width = w;
        height = h;
        run(() -> {
            if (create) {
                renderer.onSurfaceCreated(null, null);
            }
            renderer.onSurfaceChanged(null, w, h);
            renderer.onDrawFrame(null);
        });
    }

    private void run(Runnable task) {
        // after the thread ended, events are dropped as a device's ended GL thread drops them
        if (glThread != null && !glThread.isShutdown()) {
            glThread.execute(task);
        }
    }
}
