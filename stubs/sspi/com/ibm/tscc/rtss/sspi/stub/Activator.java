/*
 * Stand-in for the security services plug-in, which is outside this library: it registers a
 * services manager with the launcher while its bundle runs in the OSGi platform.
 */
package com.ibm.tscc.rtss.sspi.stub;

import com.ibm.tscc.rtss.osgi.EclipseController;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Hands the services manager to the launcher while the bundle runs.
 */
public class Activator implements BundleActivator {

	public void start(BundleContext context) {
		EclipseController.getInstance().setServicesManager(new ServicesManager(context));
	}

	public void stop(BundleContext context) {
		EclipseController.getInstance().setServicesManager(null);
	}
}
