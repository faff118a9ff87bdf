/*
 * Starts the platform through StubServicesManager and checks that the stub passes its calls to the
 * manager that the platform registered. Calling init twice keeps the same registered manager.
 * Services registered directly in the OSGi registry are then found both by interface and by class
 * name. The three nested classes are empty marker services, and the platform is stopped once after
 * all tests of the class.
 */
package com.ibm.tscc.rtss.osgi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.tscc.rtss.spif.IRuntimeService;
import com.ibm.tscc.rtss.spif.ISecurityService;
import com.ibm.tscc.rtss.spif.IServicesManager;

import java.util.Arrays;
import java.util.Dictionary;
import java.util.HashSet;

import org.junit.AfterClass;
import org.junit.Test;

public class StubServicesManagerTest {

	static class Authentication implements ISecurityService {
	}

	static class Authorization implements ISecurityService {
	}

	static class Audit implements IRuntimeService {
	}

	@AfterClass
	public static void stopPlatform() throws Exception {
		EclipseController.getInstance().stop();
	}

	/**
	 * Registers a service in the platform through the context of the bundle that holds the manager.
	 */
	private static void register(IServicesManager manager, Class<?> type, Object service) throws Exception {
		// The manager's class comes from a bundle, so its loader is taken to be a BundleReference.
		// Reflection through that loader uses the OSGi classes the platform runs on, which need
		// not be the ones visible to this test.
		ClassLoader loader = manager.getClass().getClassLoader();
		Object bundle = loader.loadClass("org.osgi.framework.BundleReference").getMethod("getBundle").invoke(loader);
		Object context = loader.loadClass("org.osgi.framework.Bundle").getMethod("getBundleContext").invoke(bundle);
		// Each service is registered under its interface and its concrete class name, so
		// getSecurityServices finds it by interface and getSecurityService by class name;
		// registerService accepts null properties.
		loader.loadClass("org.osgi.framework.BundleContext").getMethod("registerService", String[].class, Object.class, Dictionary.class)
			.invoke(context, new String[] {type.getName(), service.getClass().getName()}, service, null);
	}

	@Test
	public void handsOnToTheManagerThatThePlatformRegistered() throws Exception {
		StubServicesManager stub = (StubServicesManager) StubServicesManager.getInstance();
		stub.init();
		assertTrue(stub.isInitialized());
		IServicesManager registered = EclipseController.getInstance().getServicesManager();
		// A second init must not replace the manager, which the assertSame below checks.
		stub.init();
		assertSame(registered, EclipseController.getInstance().getServicesManager());

		Authentication authentication = new Authentication();
		Authorization authorization = new Authorization();
		Audit audit = new Audit();
		register(registered, ISecurityService.class, authentication);
		register(registered, ISecurityService.class, authorization);
		register(registered, IRuntimeService.class, audit);

		// Compared as sets, because the manager promises no order for the two services.
		assertEquals(new HashSet<Object>(Arrays.asList(authentication, authorization)), new HashSet<Object>(stub.getSecurityServices()));
		assertSame(authorization, stub.getSecurityService(Authorization.class.getName()));
		assertSame(audit, stub.getRuntimeService(Audit.class.getName()));
		// An unknown class name gives null rather than an exception.
		assertNull(stub.getSecurityService("com.example.Unknown"));
	}
}
