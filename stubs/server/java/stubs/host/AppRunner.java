// The app's host here: Robolectric, with the backend stand-in up on a free loopback port before
// any app class loads, and the app pointed at it through the mifeng.server setting.
package stubs.host;

import org.junit.runners.model.FrameworkMethod;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import stubs.backend.BackendServer;

public class AppRunner extends RobolectricTestRunner {
    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        System.setProperty("mifeng.server", BackendServer.get().baseUrl());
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
        super.beforeTest(sandbox, method, bootstrappedMethod);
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
