/*
 * Drives the EclipseController through init and start, using launch properties built over a
 * temporary folder, and judges the outcome by the log records that a handler captures on its
 * logger. The cases are a malformed wait time with a free console port, a console port already in
 * use, a failed start followed by a successful one once the properties are mended, and JNDI
 * lookups through the naming factory. After each test the platform is stopped, and every Equinox
 * container thread must end within ten seconds.
 */
package com.ibm.tscc.rtss.osgi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.tscc.rtss.i18n.msgs.SecurityCoreMessages;
import com.ibm.tscc.rtss.resources.MsgUtil;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EclipseControllerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Holds each record's raw getMessage text, so parameters passed separately to the logger would
	 * not be filled in here.
	 */
	private final List<String> messages = new ArrayList<String>();

	/**
	 * flush and close have nothing to do, since publish puts each record straight into the list.
	 */
	private final Handler handler = new Handler() {
		public void publish(LogRecord record) {
			messages.add(record.getMessage());
		}
		public void flush() {
		}
		public void close() {
		}
	};

	private final EclipseController controller = EclipseController.getInstance();

	@Before
	public void captureLog() {
		// Attached before each test and removed after it; JUnit makes a new test instance, and so
		// a new list, for each test.
		Logger.getLogger(EclipseController.class.getName()).addHandler(handler);
	}

	@After
	public void stopPlatform() throws Exception {
		// Stopped before the handler is removed, so records logged while stopping still land in
		// the list.
		controller.stop();
		Logger.getLogger(EclipseController.class.getName()).removeHandler(handler);
		// a stopped framework keeps none of its threads, also after earlier start/stop cycles
		for(Thread thread : Thread.getAllStackTraces().keySet()) {
			// Equinox gives its container threads this name prefix. join waits up to ten seconds,
			// and a thread still alive after that fails the test under its own name.
			if(thread.getName().startsWith("Active Thread: Equinox Container")) {
				thread.join(10000);
				assertFalse(thread.getName(), thread.isAlive());
			}
		}
	}

	/**
	 * The framework jar comes from the assembled configuration, and the install area is a fresh
	 * folder. The configuration area is named but not created, so the platform has to create it.
	 */
	private Properties launchProperties() throws Exception {
		// Reads rtss.config.dir through Configurations.assembled, so the property must still name
		// the build's configuration here.
		File framework = Configurations.assembled().resolve("eclipse/plugins/org.eclipse.osgi_3.24.300.jar").toFile();
		Properties props = new Properties();
		props.put(EclipseController.OSGI_FRAMEWORK, framework.toURI().toString());
		props.put(EclipseController.OSGI_INSTALL_AREA, folder.newFolder("install").toURI().toString());
		props.put(EclipseController.OSGI_CONFIGURATION_AREA, new File(folder.getRoot(), "configuration").toURI().toString());
		return props;
	}

	/**
	 * Fills a SecurityCoreMessages text with string arguments the way the controller's log text is
	 * expected to read.
	 */
	private static String message(String key, String... args) {
		return MsgUtil.getString(SecurityCoreMessages.class.getName(), key, args);
	}

	@Test
	public void startsWithConsoleOnFreePortDespiteMalformedWaitTime() throws Exception {
		int port;
		// Port 0 lets the system pick a free port; the socket is closed at once, so the port is
		// free again when start checks it.
		try(ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		Properties props = launchProperties();
		props.put(EclipseController.OSGI_CONSOLE_PORT, Integer.toString(port));
		// The value is not a number; the expected message states that 10 is used instead.
		props.put(EclipseController.OSGI_STARTUP_WAITTIME, "soon");
		controller.init(props);
		controller.start();

		assertTrue(messages.toString(), messages.contains(message("INVALID_ECLIPSE_PROPERTY", EclipseController.OSGI_STARTUP_WAITTIME, "soon", "10")));
		assertTrue(messages.toString(), messages.contains("Launching Eclipse with console port: " + port));
		assertTrue(messages.toString(), messages.contains("Eclipse framework started successfully."));
	}

	@Test
	public void startsWithoutConsoleWhenPortIsInUse() throws Exception {
		// The socket stays open through the whole start, so the port is in use when the controller
		// checks it.
		try(ServerSocket socket = new ServerSocket(0)) {
			Properties props = launchProperties();
			props.put(EclipseController.OSGI_CONSOLE_PORT, Integer.toString(socket.getLocalPort()));
			controller.init(props);
			controller.start();

			// The port is passed as a string, so MessageFormat prints it as it is, for example
			// 51234 rather than the grouped 51,234 that a number would give in an English locale.
			assertTrue(messages.toString(), messages.contains(message("CONSOLE_PORT_INUSE", Integer.toString(socket.getLocalPort()))));
			// Checked on the joined text, because the launch message would end with a port number
			// that can't be known here.
			assertFalse(messages.toString(), messages.toString().contains("Launching Eclipse with console port"));
			assertTrue(messages.toString(), messages.contains("Eclipse framework started successfully."));
		}
	}

	@Test
	public void reportsStarterFailure() throws Exception {
		Properties props = launchProperties();
		// a configuration area below a plain file can't be created
		props.put(EclipseController.OSGI_CONFIGURATION_AREA, folder.newFile("plain").toURI() + "/configuration");
		controller.init(props);
		try {
			controller.start();
			fail("the platform started without a configuration area");
		} catch(Exception e) {
			// Only the prefix is checked: ERROR_STARTING_ECLIPSE with an empty argument gives the
			// fixed text up to the colon and space, and the cause text after it may be anything.
			assertTrue(e.getMessage(), e.getMessage().startsWith(message("ERROR_STARTING_ECLIPSE", "")));
		}

		// once the configuration area is mended, the platform starts
		props.put(EclipseController.OSGI_CONFIGURATION_AREA, new File(folder.getRoot(), "configuration").toURI().toString());
		// The same controller is initialized again, so a failed start must leave it able to start
		// once the properties are right.
		controller.init(props);
		controller.start();
		assertTrue(messages.toString(), messages.contains("Eclipse framework started successfully."));
	}

	@Test
	public void looksUpNamesThroughTheNamingFactory() throws Exception {
		Hashtable<String, String> env = new Hashtable<String, String>();
		// WsnInitialContextFactory here hands every context the same in-memory name space, so the
		// bind is visible to any context made through that factory.
		env.put("java.naming.factory.initial", "com.ibm.websphere.naming.WsnInitialContextFactory");
		// Context.bind throws NameAlreadyBoundException for a name that is already bound, so this
		// bind succeeds only once per JVM.
		new InitialContext(env).bind("rtss.answer", "42");

		assertEquals("42", EclipseController.jndiLookup("rtss.answer"));
		try {
			// An unbound name must surface as NameNotFoundException rather than as null.
			EclipseController.jndiLookup("rtss.unbound");
			fail("an unbound name was found");
		} catch(NameNotFoundException e) {
		}
	}
}
