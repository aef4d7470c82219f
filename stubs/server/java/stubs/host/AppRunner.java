// The app's host here: Robolectric, with the backend stand-in up on a free loopback port before
// any app class loads, and the app pointed at it through the mifeng.server setting.
package stubs.host;

import org.junit.runners.model.FrameworkMethod;
import org.robolectric.internal.bytecode.Sandbox;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import stubs.backend.BackendServer;
import stubs.xmpp.XmppServer;

public class AppRunner extends RobolectricTestRunner {
    /** Exceptions no thread caught while a test ran: on a phone each one ends the app. */
    private static final List<Throwable> crashes = new ArrayList<>();
    /** Whether a class is the app's own (in src/main/java), by name. */
    private static final Map<String, Boolean> appClasses = new HashMap<>();
    private Sandbox sandbox;

    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        System.setProperty("mifeng.server", BackendServer.get().baseUrl());
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            synchronized (crashes) {
                crashes.add(e);
            }
            System.err.print("Exception in thread \"" + thread.getName() + "\" ");
            e.printStackTrace();
        });
    }

    /**
     * Each test is a new start of the app's process: library state that lives as long as the
     * process (Glide's view tag id, which may be set once) begins anew.
     */
    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Class<?> viewTarget = sandbox.bootstrappedClass(Class.forName("com.bumptech.glide.request.target.ViewTarget"));
        for (String name : new String[]{"isTagUsedAtLeastOnce", "tagId"}) {
            Field f = viewTarget.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, f.getType() == boolean.class ? (Object) false : (Object) 0);
        }
        this.sandbox = sandbox;
        synchronized (crashes) {
            crashes.clear();
        }
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    /**
     * The app's process ends with its test: its screens and services are taken down and its
     * threads are waited for, so nothing of it runs in the next test (a late post to the main
     * looper, which the tests of a class share, would). A thread that died of an exception fails
     * the test, as it would end the app.
     */
    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        try {
            sandbox.bootstrappedClass(AppHost.class).getMethod("endProcess").invoke(null);
            for (int i = 0; i < 1500 && appAtWork(); i++) {
                // the process's connections end with it, those it made while ending too
                XmppServer.get().dropClients();
                Thread.sleep(20);
            }
            synchronized (crashes) {
                if (!crashes.isEmpty()) {
                    throw new AssertionError("an exception ended a thread of the app", crashes.get(0));
                }
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        } finally {
            super.afterTest(method, bootstrappedMethod);
        }
    }

    /**
     * Whether a thread of the app is still at work in its code, or reading its chat connection; an
     * idle pool or looper thread waits for work that only the app can give it.
     */
    private boolean appAtWork() {
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            if (e.getKey() == Thread.currentThread() || e.getKey().getContextClassLoader() != sandbox.getRobolectricClassLoader()) {
                continue;
            }
            for (StackTraceElement frame : e.getValue()) {
                String name = frame.getClassName();
                if (name.equals("java.util.concurrent.ThreadPoolExecutor") && frame.getMethodName().equals("getTask")
                        || name.equals("android.os.MessageQueue") && frame.getMethodName().equals("next")) {
                    break;
                }
                if (name.equals("org.jivesoftware.smack.PacketReader") || appClasses.computeIfAbsent(name.split("\\$")[0],
                        n -> new File("src/main/java", n.replace('.', '/') + ".java").isFile())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The stand-in servers live outside the app's sandbox, one instance for all tests. */
    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stubs.backend.").doNotAcquirePackage("stubs.xmpp.")
                // the stand-ins' rows are fastjson objects that tests read: one fastjson for both sides
                .doNotAcquirePackage("com.alibaba.fastjson.").build();
    }
}
