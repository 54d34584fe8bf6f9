/*
 * Prepares the JVM and the Robolectric sandbox for the app's tests, and puts shared state back to
 * a known start. apply sets the SAX factory system property, wraps the SDK-sandbox feature flags,
 * and points the HTTP proxy properties at a locally started stub server. It then calls reset,
 * which writes fixed values into app statics by reflection. The AppThreads listener and held both
 * use joinAppThreads, which compares the live threads with a snapshot taken earlier, so only
 * threads started in between are awaited.
 */
package cn.ralvitor.ecalendar.pad;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;
import org.robolectric.util.ReflectionHelpers;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * What the app needs from its host under Robolectric (see the HANDBOOK), shared by the tests and
 * the start: the sandbox flag for ActivityGroup children, a namespace-aware SAX factory, the
 * stubs server behind the JVM proxy settings, a reset of the app's static state between tests, and
 * (as surefire's listener) an end to each test's background work before the next test sets up.
 */
public class HostFixes {

	/** Call first in each test (or in the start), inside the Robolectric sandbox. */
	public static void apply() {
		// The JAXP lookup reads this property in SAXParserFactory.newInstance, so parsers the app
		// builds afterwards come from NamespaceAwareFactory; that lookup needs the class to be
		// public with a public no-arg constructor.
		System.setProperty("javax.xml.parsers.SAXParserFactory", NamespaceAwareFactory.class.getName());
		disableSdkSandboxActivityContext();
		System.setProperty("http.proxyHost", "127.0.0.1");
		// Whatever port start returns becomes the proxy port, so plain http connections opened
		// through the JDK's default proxy selector reach the local stub server instead of the
		// network.
		System.setProperty("http.proxyPort", String.valueOf(stubserver.StubServer.start()));
		// reset runs last, after the host properties are in place, so each test starts from the
		// same statics whether or not another test ran before it.
		reset();
	}

	/** Clears the singletons and statics that would otherwise outlive one test. */
	public static void reset() {
		// The database handles and the cached context are cleared, so nothing tied to the previous
		// test's application is kept.
		setStatic("cn.ralvitor.ecalendar.pad.manager.DBManager", "NotesDb", null);
		setStatic("cn.ralvitor.ecalendar.pad.manager.DBManager", "DBHelper", null);
		setStatic("cn.ralvitor.ecalendar.pad.manager.DBManager", "mDb", null);
		setStatic("cn.ralvitor.ecalendar.pad.manager.DBManager", "mCtx", null);
		// Cached singletons are dropped, so no instance built for an earlier application remains
		// in these fields.
		setStatic("cn.ralvitor.ecalendar.pad.config.Preferences", "instance", null);
		setStatic("cn.ralvitor.ecalendar.pad.update.UpdatePreferences", "instance", null);
		setStatic("cn.ralvitor.ecalendar.pad.StartActivity", "hasGetTel", false);
		setStatic("cn.ralvitor.ecalendar.pad.setting.FirstPageShowActivity", "isModeChange", false);
		// These fields get fixed start values rather than null; a boolean field takes the boxed
		// false passed above, and a String field takes a string.
		setStatic("cn.ralvitor.ecalendar.pad.common.GloableData", "huangliPath", "");
		setStatic("cn.ralvitor.ecalendar.pad.common.GloableData", "cityid", "385");
	}

	/**
	 * Only ClassNotFoundException is swallowed, so reset can name app classes the build may lack;
	 * any other failure from ReflectionHelpers propagates and ends the test.
	 */
	private static void setStatic(String className, String field, Object value) {
		try {
			ReflectionHelpers.setStaticField(Class.forName(className), field, value);
		} catch (ClassNotFoundException e) {
			// not in the build (yet)
		}
	}

	/**
	 * Replaces the static FEATURE_FLAGS of the SDK sandbox Flags class with a dynamic proxy. The
	 * proxy answers false for sandboxActivitySdkBasedContext and forwards every other call to the
	 * object it replaced.
	 */
	private static void disableSdkSandboxActivityContext() {
		try {
			Class<?> flags = Class.forName("com.android.sdksandbox.flags.Flags");
			Class<?> featureFlags = Class.forName("com.android.sdksandbox.flags.FeatureFlags");
			// original is captured before the swap and the handler forwards to it, so the proxy
			// never calls itself.
			final Object original = ReflectionHelpers.getStaticField(flags, "FEATURE_FLAGS");
			// A second apply in the same class loader finds the proxy already installed; returning
			// keeps one layer rather than wrapping the proxy in another.
			if (Proxy.isProxyClass(original.getClass())) {
				return;
			}
			// The proxy is defined in FeatureFlags' own loader, so it implements the same
			// interface type that the Flags field holds.
			Object proxy = Proxy.newProxyInstance(featureFlags.getClassLoader(), new Class<?>[] { featureFlags },
					new InvocationHandler() {
						@Override
						public Object invoke(Object p, Method m, Object[] args) throws Throwable {
							if (m.getName().equals("sandboxActivitySdkBasedContext")) {
								return false;
							}
							// Every other flag method returns whatever the replaced object
							// returns.
							return m.invoke(original, args);
						}
					});
			ReflectionHelpers.setStaticField(flags, "FEATURE_FLAGS", proxy);
		} catch (ClassNotFoundException e) {
			// Unlike setStatic, a missing flags class stops the test instead of being skipped.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Waits for the threads that a test's screens, receivers and services started (a widget's fetch,
	 * the refresh's delayed broadcasts): their late messages would otherwise run in the next test's
	 * setup, before its application exists.
	 */
	public static class AppThreads extends RunListener {
		/**
		 * Snapshot of the threads alive when a test starts; testFinished waits only for threads
		 * not in it.
		 */
		private final Set<Thread> before = new HashSet<Thread>();

		@Override
		public void testStarted(Description description) {
			// One listener instance serves every test, so the set is cleared to hold only the
			// threads alive at this test's start.
			before.clear();
			before.addAll(Thread.getAllStackTraces().keySet());
		}

		@Override
		public void testFinished(Description description) throws InterruptedException {
			// Waits 40 seconds in total across all new threads; after that the next test begins
			// even if some threads still run.
			joinAppThreads(before, 40000);
		}
	}

	/** Joins the app's threads (Thread-N) started since before, for up to millis in all. */
	static void joinAppThreads(Set<Thread> before, long millis) throws InterruptedException {
		// All threads share one deadline and each join gets what remains, so three slow threads
		// cannot take three times millis.
		long end = System.currentTimeMillis() + millis;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Only threads started after the snapshot, not daemon, and still carrying the default
			// Thread-N name are awaited; threads given a name of their own are skipped.
			if (!before.contains(t) && !t.isDaemon() && t.getName().matches("Thread-\\d+")) {
				// The wait is at least 1 ms because join(0) would wait forever; once the deadline
				// has passed, each remaining thread gets that single millisecond.
				t.join(Math.max(1, end - System.currentTimeMillis()));
			}
		}
	}

	/**
	 * Runs action with the app's loader threads held at their first database access (DBManager.open
	 * is static synchronized), then lets them read and end; what they post waits on the main looper.
	 */
	static void held(Runnable action) throws InterruptedException {
		// The snapshot is taken before action, so the threads that action starts are the ones
		// joined afterwards.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		// Holding DBManager's class monitor blocks every static synchronized DBManager method, so
		// threads started by action stop at their first such call until this block exits.
		synchronized (cn.ralvitor.ecalendar.pad.manager.DBManager.class) {
			action.run();
		}
		// The join comes after the monitor is released; joining inside the block would wait on
		// threads that cannot proceed until the 10 seconds ran out.
		joinAppThreads(before, 10000);
	}

	/** The JDK's SAX parser, namespace aware, so that handlers get localName as on Android. */
	public static class NamespaceAwareFactory extends SAXParserFactory {
		/**
		 * newDefaultInstance returns the JDK's built-in factory without reading the system
		 * property, which now names this class; newInstance here would build another
		 * NamespaceAwareFactory in turn.
		 */
		private final SAXParserFactory base = SAXParserFactory.newDefaultInstance();

		public NamespaceAwareFactory() {
			// Set once on the wrapped factory, so every parser it returns is namespace aware,
			// whatever a caller sets on this wrapper's own flag.
			base.setNamespaceAware(true);
		}

		@Override
		public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
			return base.newSAXParser();
		}

		@Override
		public void setFeature(String name, boolean value)
				throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
			// Features are forwarded, so settings made by callers reach the parsers that
			// newSAXParser builds.
			base.setFeature(name, value);
		}

		@Override
		public boolean getFeature(String name)
				throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
			return base.getFeature(name);
		}
	}
}
