/*
 * Runs in a fixed order: init, then the look-ups, then stopping the platform through
 * EclipseController. The cast to StubServicesManager is there only for isInitialized, which
 * IServicesManager doesn't declare.
 */
package com.ibm.tscc.rtss.osgi;

import com.ibm.tscc.rtss.spif.ISecurityService;
import com.ibm.tscc.rtss.spif.IServicesManager;

import java.util.Collection;

/**
 * Example of a caller: starts the security services from the configuration that the system
 * property rtss.config.dir names, prints the security services it gets, looks one up by the
 * class name given as argument (ISecurityService by default) and stops the platform.
 */
public class SecurityServicesExample {

	public static void main(String[] args) throws Exception {
		IServicesManager manager = StubServicesManager.getInstance();
		manager.init();
		System.out.println("Services manager initialized: " + ((StubServicesManager) manager).isInitialized());
		Collection<ISecurityService> services = manager.getSecurityServices();
		System.out.println("Security services found: " + services.size());
		for(ISecurityService service : services) {
			System.out.println("Security service: " + service.getClass().getName());
		}
		// With no argument, the look-up uses the interface's own name, so it finds whatever was
		// registered under that name.
		String name = args.length > 0 ? args[0] : ISecurityService.class.getName();
		System.out.println("Look-up of " + name + ": " + manager.getSecurityService(name));
		EclipseController.getInstance().stop();
	}
}
