/*
 * Stand-in for the application server's naming factory, which can't be had outside that server:
 * every context it makes is one in-memory name space shared within the JVM.
 */
package com.ibm.websphere.naming;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

import org.apache.naming.NamingContext;

/**
 * Naming factory whose contexts share one in-memory name space.
 */
public class WsnInitialContextFactory implements InitialContextFactory {

	private static final Context root = new NamingContext(new Hashtable<String, Object>(), "stub");

	/**
	 * Ignores the environment; WebSphere's own factory reads it.
	 */
	public Context getInitialContext(Hashtable<?, ?> environment) throws NamingException {
		return root;
	}
}
