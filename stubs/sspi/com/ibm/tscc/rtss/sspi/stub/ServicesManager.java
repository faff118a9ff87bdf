/*
 * Stand-in for the security services plug-in, which is outside this library: its services manager
 * answers from the OSGi platform's service registry.
 */
package com.ibm.tscc.rtss.sspi.stub;

import com.ibm.tscc.rtss.spif.IRuntimeService;
import com.ibm.tscc.rtss.spif.ISecurityService;
import com.ibm.tscc.rtss.spif.IServicesManager;

import java.util.ArrayList;
import java.util.Collection;

import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

/**
 * Services manager that looks the services up in the platform's service registry.
 */
public class ServicesManager implements IServicesManager {

	private final BundleContext context;

	public ServicesManager(BundleContext context) {
		this.context = context;
	}

	public IRuntimeService getRuntimeService(String serviceClass) {
		return (IRuntimeService) getService(serviceClass);
	}

	public ISecurityService getSecurityService(String serviceClass) {
		return (ISecurityService) getService(serviceClass);
	}

	public Collection<ISecurityService> getSecurityServices() {
		Collection<ISecurityService> services = new ArrayList<ISecurityService>();
		try {
			for(ServiceReference<ISecurityService> ref : context.getServiceReferences(ISecurityService.class, null)) {
				services.add(context.getService(ref));
			}
		} catch(InvalidSyntaxException e) {
			// No filter is given, so there is no syntax to get wrong.
		}
		return services;
	}

	public void init() {
	}

	/**
	 * @return the service registered under that class name, or null when there is none
	 */
	private Object getService(String serviceClass) {
		ServiceReference<?> ref = context.getServiceReference(serviceClass);
		return ref == null ? null : context.getService(ref);
	}
}
