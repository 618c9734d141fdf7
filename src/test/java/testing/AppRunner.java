/*
 * Builds each test method's class loader configuration from Robolectric's default and only adds
 * org.apache.http. to the packages the sandbox leaves to the ordinary class path. The prefix match
 * also covers the subpackages of org.apache.http.
 */
package testing;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric with Apache HttpClient's own classes: android-all holds older copies of some
 * org.apache.http classes, so that package is left to the class path (httpclient comes first).
 * Every test uses this runner, so all share one sandbox and one stand-in server.
 */
public class AppRunner extends RobolectricTestRunner {

    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("org.apache.http.").build();
    }
}
