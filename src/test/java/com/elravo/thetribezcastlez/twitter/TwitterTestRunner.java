package com.elravo.thetribezcastlez.twitter;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric instruments com.elravo.thetribezcastlez for its native methods, and so gives every
 * interface there an extra super-interface; retrofit 1 refuses such service interfaces. The twitter
 * package has no native method, so it is left as compiled. Robolectric tells sandboxes apart by what
 * they acquire and instrument, not by what they leave alone, so the runner also keeps itself out of
 * the sandbox (it never enters it anyway): these tests then get a sandbox of their own.
 */
public class TwitterTestRunner extends RobolectricTestRunner {
    public TwitterTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotInstrumentPackage("com.elravo.thetribezcastlez.twitter")
                .doNotAcquireClass(TwitterTestRunner.class.getName())
                .build();
    }
}
