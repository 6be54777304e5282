/*
 * Hooks into Robolectric's class loading so the four game packages below load inside the sandbox.
 * createClassLoaderConfig takes the configuration Robolectric builds for each test method and
 * rebuilds it as a GameConfiguration, passing along every private setting read by reflection. Only
 * shouldAcquire then differs. Every test class run with this runner goes through it, ClientScript
 * included.
 */
package ysj.test;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.MethodRef;

/**
 * Robolectric never loads "javax." classes in its sandbox, but the game keeps its own graphics,
 * socket and store layers there (javax.graphics, javax.render, javax.socket, javax.store). Loaded
 * outside, they would see the real android classes instead of the sandbox's. This runner lets the
 * sandbox load those four packages too.
 */
public class GameTestRunner extends RobolectricTestRunner {
	/**
	 * Each prefix ends in a dot, so only that package and its subpackages match, not a package
	 * whose name merely begins the same.
	 */
	private static final String[] GAME_PACKAGES = { "javax.graphics.", "javax.render.", "javax.socket.", "javax.store." };

	public GameTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		InstrumentationConfiguration base = super.createClassLoaderConfig(method);
		try {
			// A missing or renamed private field becomes an IllegalStateException, which fails the
			// test before any of its code loads.
			return new GameConfiguration(base);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(InstrumentationConfiguration base, String name) throws ReflectiveOperationException {
		Field field = InstrumentationConfiguration.class.getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(base);
	}

	private static class GameConfiguration extends InstrumentationConfiguration {
		GameConfiguration(InstrumentationConfiguration base) throws ReflectiveOperationException {
			// The values must follow the order of InstrumentationConfiguration's constructor; a
			// wrong order would silently mix up the package and class lists.
			super(base.classNameTranslations(), GameTestRunner.<Collection<MethodRef>>field(base, "interceptedMethods"),
					GameTestRunner.<Collection<String>>field(base, "instrumentedPackages"),
					GameTestRunner.<Collection<String>>field(base, "instrumentedClasses"),
					GameTestRunner.<Collection<String>>field(base, "classesToNotAcquire"),
					GameTestRunner.<Collection<String>>field(base, "packagesToNotAcquire"),
					GameTestRunner.<Collection<String>>field(base, "classesToNotInstrument"),
					GameTestRunner.<Collection<String>>field(base, "packagesToNotInstrument"),
					GameTestRunner.<String>field(base, "classesToNotInstrumentRegex"));
		}

		@Override
		public boolean shouldAcquire(String name) {
			// A name in a game package is always acquired, even if Robolectric's own lists would
			// exclude it; any other name falls back to the base rules.
			for (String prefix : GAME_PACKAGES) {
				if (name.startsWith(prefix)) {
					return true;
				}
			}
			return super.shouldAcquire(name);
		}
	}
}
