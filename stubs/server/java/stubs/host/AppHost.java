// The host's part of the start: starts activities the way Android would, runs the main looper
// while the app's background work answers, follows the screens the app opens, and shows a screen
// as its visible texts and a PNG.
package stubs.host;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public class AppHost {
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    /** Per started activity: who started it for which request code, and whether it is stopped or gone. */
    private final Map<Activity, Launch> launches = new HashMap<>();
    /** Requests for other apps (camera, gallery, cropper...) that are waiting for their answer. */
    private final List<Launch> external = new ArrayList<>();
    /** The services the app started and has not stopped, by class name (one of each, as on a device). */
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** The hosts of the running test, whose app ends with the test (endProcess). */
    private static final List<AppHost> hosts = new ArrayList<>();

    private static class Launch {
        Activity caller;
        Intent intent;
        int requestCode = -1;
        boolean paused;
        boolean stopped;
        boolean gone;
    }

    public AppHost() {
        hosts.add(this);
        // The device's shared storage is there, as on a phone.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // And a phone's two cameras: the front one (sensor turned 270 degrees) and the back one.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, front);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(1, back);
    }

    public <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** Takes down every activity still up, as when the app's task is closed (end of a test). */
    public void closeAll() {
        for (int i = started.size() - 1; i >= 0; i--) {
            Activity a = started.get(i).get();
            Launch launch = launches.get(a);
            if (launch != null && !launch.gone) {
                launch.gone = true;
                if (!launch.paused) {
                    started.get(i).pause();
                }
                if (!launch.stopped) {
                    started.get(i).stop();
                }
                started.get(i).destroy();
            }
        }
    }

    /**
     * The end of the app's process with its test (AppRunner): its screens and services are taken
     * down, and with them the chat connections they hold.
     */
    public static void endProcess() {
        for (AppHost host : hosts) {
            host.closeAll();
        }
        hosts.clear();
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
        services.clear();
    }

    public <T extends Activity> T start(Class<T> cls, Intent intent) {
        return start(cls, intent, new Launch());
    }

    /** Starts the activity over the current one, which is paused and then stopped as Android does. */
    private <T extends Activity> T start(Class<T> cls, Intent intent, Launch launch) {
        Activity below = current();
        ActivityController<? extends Activity> belowController = controllerOf(below);
        Launch belowLaunch = below == null ? null : launches.get(below);
        if (belowController != null && !belowLaunch.paused) {
            belowController.pause();
            belowLaunch.paused = true;
        }
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        started.add(c);
        launch.intent = intent;
        launches.put(c.get(), launch);
        if (belowController != null && !below.isFinishing() && !belowLaunch.stopped) {
            belowController.stop();
            belowLaunch.stopped = true;
        }
        return c.get();
    }

    private ActivityController<? extends Activity> controllerOf(Activity a) {
        for (ActivityController<? extends Activity> c : started) {
            if (c.get() == a) {
                return c;
            }
        }
        return null;
    }

    /** The newest activity that is not finishing. */
    public Activity current() {
        for (int i = started.size() - 1; i >= 0; i--) {
            Activity a = started.get(i).get();
            if (!a.isFinishing() && !a.isDestroyed()) {
                return a;
            }
        }
        return null;
    }

    /**
     * Runs the main looper (clock and real time move together) until done says so or the time is
     * up, starting each activity the app asks for. Returns whether done was reached. The time is
     * this thread's own (its sleeps and work), not what a busy machine gives others: on a slow
     * machine a wait lasts as many times longer as the machine is slower, instead of giving up early.
     */
    public boolean runUntil(BooleanSupplier done, long millis) {
        ThreadMXBean threads = ManagementFactory.getThreadMXBean();
        long end = threads.getCurrentThreadCpuTime() / 1000000 + millis;
        Application app = RuntimeEnvironment.getApplication();
        for (long slept = 0; slept + threads.getCurrentThreadCpuTime() / 1000000 < end; slept += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next;
            // The starts in the order the app made them (Robolectric hands out the newest first).
            List<Intent> starts = new ArrayList<>();
            List<Integer> requestCodes = new ArrayList<>();
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                ShadowActivity.IntentForResult forResult = ReflectionHelpers.callInstanceMethod(
                        Shadow.extract(((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation()),
                        "getNextStartedActivityForResult");
                starts.add(0, next);
                requestCodes.add(0, forResult == null ? -1 : forResult.requestCode);
            }
            for (int i = 0; i < starts.size(); i++) {
                startIntent(starts.get(i), requestCodes.get(i));
            }
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                startService(next);
            }
            while ((next = shadowOf(app).getNextStoppedService()) != null) {
                ServiceController<? extends Service> service = next.getComponent() == null ? null
                        : services.remove(next.getComponent().getClassName());
                if (service != null) {
                    service.destroy();
                }
            }
            closeFinished();
            // A screen that comes back to the front runs the main looper, and an answer handled
            // there can start another screen: done is asked once no start waits.
            if (shadowOf(app).peekNextStartedActivity() == null && done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return done.getAsBoolean();
    }

    @SuppressWarnings("unchecked")
    private void startIntent(Intent intent, int requestCode) {
        Launch launch = new Launch();
        launch.caller = current();
        launch.requestCode = requestCode;
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            // Another app's screen (camera, gallery, WeChat...): it waits for answer().
            launch.intent = intent;
            external.add(launch);
            return;
        }
        if (reuse(intent)) {
            return;
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            start(cls, intent, launch);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * As Android does for the launch modes: a singleTask activity already up (or a singleTop one
     * on top) takes the intent in onNewIntent, the activities above it closed, instead of a new
     * instance being made. Returns whether the intent went to such an activity.
     */
    private boolean reuse(Intent intent) {
        ActivityInfo info;
        try {
            info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        String name = intent.getComponent().getClassName();
        Activity target = null;
        if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || info.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE) {
            for (int i = started.size() - 1; i >= 0 && target == null; i--) {
                Activity a = started.get(i).get();
                if (a.getClass().getName().equals(name) && !a.isFinishing() && !a.isDestroyed()) {
                    target = a;
                }
            }
        } else if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
            Activity top = current();
            target = top != null && top.getClass().getName().equals(name) ? top : null;
        }
        if (target == null) {
            return false;
        }
        for (Activity above = current(); above != target; above = current()) {
            above.finish();
            closeFinished();
        }
        ActivityController<? extends Activity> c = controllerOf(target);
        Launch launch = launches.get(target);
        if (!launch.paused) {
            c.pause();
        }
        c.newIntent(intent);
        if (launch.stopped) {
            c.restart();
        }
        c.resume();
        launch.paused = false;
        launch.stopped = false;
        return true;
    }

    /** Runs a service the app started: created, then given the start command; stopping it destroys it. */
    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        if (intent.getComponent() == null) {
            return;
        }
        try {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            ServiceController<? extends Service> running = services.get(cls.getName());
            if (running != null) {
                // as on a device, a running service is given the new start command, not created again
                running.withIntent(intent).startCommand(0, 1);
                return;
            }
            services.put(cls.getName(), Robolectric.buildService(cls, intent).create().startCommand(0, 1));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Finished activities are taken down as Android does: a result goes to the activity that
     * asked for it, and the activity below comes back to the front (restarted and resumed).
     */
    private void closeFinished() {
        for (ActivityController<? extends Activity> c : new ArrayList<>(started)) {
            Activity a = c.get();
            Launch launch = launches.get(a);
            if (launch == null || launch.gone || !a.isFinishing()) {
                continue;
            }
            launch.gone = true;
            if (!launch.paused) {
                c.pause();
            }
            deliver(launch, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
            bringBackTop();
            if (!launch.stopped) {
                c.stop();
            }
            c.destroy();
        }
    }

    private void deliver(Launch launch, int resultCode, Intent data) {
        if (launch.requestCode >= 0 && launch.caller != null && !launch.caller.isDestroyed()) {
            shadowOf(launch.caller).receiveResult(launch.intent, resultCode, data);
        }
    }

    private void bringBackTop() {
        Activity top = current();
        Launch launch = top == null ? null : launches.get(top);
        if (launch != null && launch.stopped) {
            launch.stopped = false;
            launch.paused = false;
            controllerOf(top).restart().resume();
        } else if (launch != null && launch.paused) {
            launch.paused = false;
            controllerOf(top).resume();
        }
    }

    /** The action of each request for another app that waits for its answer, oldest first. */
    public List<Intent> externalRequests() {
        List<Intent> out = new ArrayList<>();
        for (Launch l : external) {
            out.add(l.intent);
        }
        return out;
    }

    /**
     * Answers the oldest waiting request for another app with this action, as that app would on
     * finishing: the result goes to the activity that asked. Returns whether one was waiting.
     */
    public boolean answer(String action, int resultCode, Intent data) {
        for (Launch l : external) {
            if (action.equals(l.intent.getAction())) {
                external.remove(l);
                deliver(l, resultCode, data);
                return true;
            }
        }
        return false;
    }

    /** Closes this waiting request for another app as that app does when it is done, with no result. */
    public boolean answer(Intent request) {
        for (Launch l : external) {
            if (l.intent == request) {
                external.remove(l);
                deliver(l, Activity.RESULT_CANCELED, null);
                return true;
            }
        }
        return false;
    }

    /** The texts a user sees on the current screen, its newest dialog first. */
    public List<String> visibleTexts() {
        List<String> out = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), out);
        }
        Activity a = current();
        if (a != null) {
            collect(a.getWindow().getDecorView(), out);
        }
        return out;
    }

    /** Taps the first visible view (dialog first) whose text is exactly text; returns whether one was found. */
    public boolean click(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View hit = null;
        if (dialog != null && dialog.isShowing()) {
            hit = find(dialog.getWindow().getDecorView(), text);
        }
        if (hit == null && current() != null) {
            hit = find(current().getWindow().getDecorView(), text);
        }
        if (hit == null) {
            return false;
        }
        tap(hit);
        return true;
    }

    /**
     * A tap lands on the view, or, when it takes no clicks, on the nearest enclosing view that
     * does: a clickable row, or a list's item.
     */
    public static void tap(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        view.performClick();
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()).trim())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View hit = find(g.getChildAt(i), text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) {
                out.add(t.toString().trim());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** Draws the current screen, and its dialog over it, into a PNG file. */
    public File screenshot(File file) throws IOException {
        View root = current().getWindow().getDecorView();
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View d = dialog.getWindow().getDecorView();
            canvas.save();
            canvas.translate((w - d.getWidth()) / 2f, (h - d.getHeight()) / 2f);
            d.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
