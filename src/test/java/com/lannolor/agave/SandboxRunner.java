package com.lannolor.agave;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric leaves every javax.* class to the host's class loader, where the app's own
 * javax.microedition classes would see an Android without its native parts and a second copy of
 * the engine. On a phone they load with the app, so this runner loads them into the sandbox too.
 */
public class SandboxRunner extends RobolectricTestRunner {

	public SandboxRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		InstrumentationConfiguration.Builder b = new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
		return new InstrumentationConfiguration(b.classNameTranslations, b.interceptedMethods, b.instrumentedPackages,
				b.instrumentedClasses, b.classesToNotAcquire, b.packagesToNotAcquire, b.classesToNotInstrument,
				b.packagesToNotInstrument, b.classesToNotInstrumentRegex) {
			@Override
			public boolean shouldAcquire(String name) {
				return name.startsWith("javax.microedition.lcdui") || name.startsWith("javax.microedition.io")
						|| super.shouldAcquire(name);
			}
		};
	}
}
