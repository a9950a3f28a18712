package host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs each test in a sandbox of its own, so each start of the app (AppHost.start) is in a fresh
 * process as on a phone: the app's classes, and their static state, are loaded anew per test.
 * Robolectric otherwise shares one sandbox among the tests of a class, and a second start would
 * find the first one's statics (the connected device, the home screen's handler, shown notices).
 */
public class FreshProcessRunner extends RobolectricTestRunner {

    public FreshProcessRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // a package no class is in, named per test: the sandbox key differs, the instrumentation not
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .addInstrumentedPackage("host.process." + method.getDeclaringClass().getName() + "." + method.getName())
                .build();
    }
}
