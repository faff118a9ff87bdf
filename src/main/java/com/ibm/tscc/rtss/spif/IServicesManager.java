package com.ibm.tscc.rtss.spif;

import java.util.Collection;

/**
 * Service provider interface through which callers reach the security services that the
 * security services plug-in registers inside the OSGi platform.
 */
public interface IServicesManager {

	/**
	 * @param serviceClass The class name the runtime service is registered under.
	 * @return the runtime service, or null when there is none
	 */
	public IRuntimeService getRuntimeService(String serviceClass);

	/**
	 * @param serviceClass The class name the security service is registered under.
	 * @return the security service, or null when there is none
	 */
	public ISecurityService getSecurityService(String serviceClass);

	/**
	 * @return every registered security service
	 */
	public Collection<ISecurityService> getSecurityServices();

	/**
	 * Initialize the services manager.
	 */
	public void init();
}
