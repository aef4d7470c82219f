// The app's host here: Robolectric, with the backend stand-in up on a free loopback port before
// any app class loads, and the app pointed at it through the mifeng.server setting.
package stubs.host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import stubs.backend.BackendServer;

public class AppRunner extends RobolectricTestRunner {
    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        System.setProperty("mifeng.server", BackendServer.get().baseUrl());
    }

    /** The stand-in servers live outside the app's sandbox, one instance for all tests. */
    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stubs.").build();
    }
}
