package com.ibm.tscc.rtss.osgi;

import com.ibm.tscc.rtss.i18n.msgs.SecurityCoreMessages;
import com.ibm.tscc.rtss.resources.MsgUtil;
import com.ibm.tscc.rtss.spif.IServicesManager;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.Socket;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Controller for launching the Eclipse/OSGi platform in the launcher's JVM.
 */
public class EclipseController {
	private static final String EclipseController_java_sourceCodeID = "$Id: %Z%%M%    %I%  %W%  %G%  %U% $";

	private static final String EclipseController_java_copyright =
		"Licensed Materials - Property of Acme Software\n" +
		"5724-S24\n" +
		"(C) Copyright Acme Software 2008. All Rights Reserved.\n" +
		"U.S. Government Users Restricted Rights - Use, duplication or disclosure\n" +
		"restricted by GSA ADP Schedule Contract with Acme Software.\n";

	/**
	 * Name of the class to be invoked by Eclipse to launch an OSGi framework that can communicate with this launcher.
	 */
	public static final String OSGI_LAUNCH_CLASS = "org.eclipse.core.runtime.adaptor.EclipseStarter";

	/**
	 * The file URL for the OSGi framework jar.
	 */
	public static final String OSGI_FRAMEWORK = "osgi.framework";

	/**
	 * A parent classloader to use when creating the OSGi framework ClassLoader. 
	 */
	public static final String OSGI_PARENT_CLASSLOADER = "osgi.parentClassloader";

	/**
	 * A parent classloader used to set the initial TCCL of the Eclipse startup. 
	 */
	public static final String OSGI_PARENT_CONTEXT_CLASSLOADER = "osgi.contextClassLoaderParent";

	/**
	 * Amount of time that Eclipse will wait for the framework threads to complete on shutdown.
	 */
	public static final String OSGI_SHUTDOWN_WAITTIME = "osgi.shutdown.waittime";

	/**
	 * Amount of time that Eclipse will wait for the framework threads to complete on startup.
	 */
	public static final String OSGI_STARTUP_WAITTIME = "osgi.startup.waittime";

	/**
	 * The port used by the OSGi console.
	 */
	public static final String OSGI_CONSOLE_PORT = "osgi.console.port";

	/**
	 * The configuration area.
	 */
	public static final String OSGI_CONFIGURATION_AREA = "osgi.configuration.area";

	/**
	 * The install area.
	 */
	public static final String OSGI_INSTALL_AREA = "osgi.install.area";

	/**
	 * Shutdown wait time.
	 */
	private static int shutdownWaitTime = 3;

	/**
	 * Startup wait time.
	 */
	private static int startupWaitTime = 10;

	/**
	 * Name of the default parent ClassLoader.
	 */
	private final String DEFAULT_PARENT_CLASSLOADER = "app";
	
	/**
	 * Properties to use when launching Eclipse from this application JVM.
	 */
	private Properties eclipseProps = null;

	/**
	 * The thread context classloader in effect after the framework has started.
	 */
	private ClassLoader frameworkContextClassLoader = null;
	
	/**
	 * The EclipseClassLoader used to run the eclipse framework.
	 */
	private URLClassLoader frameworkClassLoader = null;

	/**
	 * Logger.
	 */
	private static Logger log = Logger.getLogger(EclipseController.class.getName());
	
	private IServicesManager _svcManager = null;

	/**
	 * Singleton instance
	 */
	private static EclipseController instance = new EclipseController();

	/**
	 * Private constructor; do not use.
	 */
	private EclipseController() {
	}
	
	/**
	 * The static initializer already creates the instance and nothing clears the field, so
	 * this always returns that one object. The check is not synchronized.
	 */
	public static EclipseController getInstance() {
		if(instance == null) {
			instance = new EclipseController();
		}
		return instance;
	}
	
	/**
	 * Initialize the launcher.
	 * @param eclipseProps The properties needed for all launch operations.
	 */
	public void init(Properties eclipseProps) {
		// start() reads this field without a null check, so init must run first. The Properties
		// object itself is kept rather than copied, so entries added to it later are still seen by
		// start().
		this.eclipseProps = eclipseProps;
		log.info("Eclipse launch properties: " + eclipseProps);
	}

	/**
	 * Launch the OSGi framework in a dedicated classloader in this application's main JVM. Other threads will still be
	 * able to access the application's normal ContextClassLoader.
	 * If the framework is already running, then calling start() is a NO OP.
	 */
	public synchronized void start() throws Exception {
		// Don't start the framework again if we've already started it
		if(frameworkClassLoader != null) {
			log.info("Platform is running.");
			return;
		}

		// shutdown wait time
		String shutdownWaitStr = eclipseProps.getProperty(OSGI_SHUTDOWN_WAITTIME);
		try {
			// A missing property also ends up here, because Integer.parseInt(null) throws
			// NumberFormatException. Absent or malformed text keeps the current value (3 on the
			// first start), and the warning reports that kept value.
			shutdownWaitTime= Integer.parseInt(shutdownWaitStr);
		}
		catch(NumberFormatException e) {
			String msg = MsgUtil.getString(SecurityCoreMessages.class.getName(),
										"INVALID_ECLIPSE_PROPERTY",
										new Object[] {
											OSGI_SHUTDOWN_WAITTIME,
											shutdownWaitStr,
											Integer.toString(shutdownWaitTime)
										 });
			log.warning(msg);
		}
		 
		// startup wait time
		String startupWaitStr = eclipseProps.getProperty(OSGI_STARTUP_WAITTIME);
		try {
			 // This works the same way as the shutdown wait: a missing or malformed value keeps
			 // the current value (10 on the first start).
			 startupWaitTime= Integer.parseInt(startupWaitStr);
		}
		catch(NumberFormatException e) {
			String msg = MsgUtil.getString(SecurityCoreMessages.class.getName(),
										"INVALID_ECLIPSE_PROPERTY",
										new Object[] {
											OSGI_STARTUP_WAITTIME,
											startupWaitStr,
											Integer.toString(startupWaitTime)
										 });
			log.warning(msg);
		}

		// Create the launch properties map
		Map launchProperties = createLaunchProperties();

		// Set the parentClassLoader
		String parentClassLoader = eclipseProps.getProperty(OSGI_PARENT_CLASSLOADER);
		// This falls back to "app". Any value present in eclipseProps is copied again by the
		// putAll below, so configured entries always win.
		if(parentClassLoader != null) {
			launchProperties.put(OSGI_PARENT_CLASSLOADER, parentClassLoader);
		} else {
			launchProperties.put(OSGI_PARENT_CLASSLOADER, DEFAULT_PARENT_CLASSLOADER);
		}
		
		// Set the parent context classloader
		String parentContextClassLoader = eclipseProps.getProperty(OSGI_PARENT_CONTEXT_CLASSLOADER);
		if(parentContextClassLoader != null) {
			launchProperties.put(OSGI_PARENT_CONTEXT_CLASSLOADER, parentContextClassLoader);
		} else {
			launchProperties.put(OSGI_PARENT_CONTEXT_CLASSLOADER, DEFAULT_PARENT_CLASSLOADER);
		}

		// A key missing from eclipseProps is stored as a null value, which HashMap accepts. A key
		// that is present is written again by the putAll that follows.
		launchProperties.put(OSGI_CONFIGURATION_AREA, eclipseProps.get(OSGI_CONFIGURATION_AREA));
		launchProperties.put(OSGI_INSTALL_AREA, eclipseProps.get(OSGI_INSTALL_AREA));

		// Add each of our eclipse properties to the generated launch properties
		launchProperties.putAll(eclipseProps);

		// Create the launch arguments
		String[] args = new String[0];
		String consolePortStr = eclipseProps.getProperty(OSGI_CONSOLE_PORT);
		if(consolePortStr != null) {
			// A non-numeric port throws NumberFormatException out of start() before any class
			// loader is created. A port of zero or less starts without a console.
			int consolePort = Integer.parseInt(consolePortStr);
			// Is the specified port available?
			if ( consolePort > 0 ) {
				Socket testSocket = null;
				try {
					// This is a probe. A successful connection means something already listens, so
					// no console is requested. Only ConnectException (nothing listening) adds
					// "-console <port>". Any other IOException also leaves args empty.
					testSocket = new Socket("localhost",consolePort);
					String msg = MsgUtil.getString(SecurityCoreMessages.class.getName(),
												"CONSOLE_PORT_INUSE",
												new Object[] {Integer.toString(consolePort)});
					log.warning(msg);
					testSocket.close();
					// No
				} catch ( ConnectException cE ) {
					log.info("Launching Eclipse with console port: " + consolePort);
					// Yes
					args = new String[]{"-console",Integer.toString(consolePort)};
				} catch ( IOException e ) {
					String msg = MsgUtil.getString(SecurityCoreMessages.class.getName(),
												"CONSOLE_PORT_UNAVAILABLE",
												new Object[] {Integer.toString(consolePort)});
					log.warning(msg);
				} finally {
					if ( testSocket != null ) {
						testSocket.close();
					}
				}
			}
		}
		
		ClassLoader original = Thread.currentThread().getContextClassLoader();
		String propertyOriginalValue = System.getProperty("osgi.framework.useSystemProperties");
		// System.setProperty rejects a null value. If the property was unset, the finally block
		// sets it to "" instead of removing it.
		if ( propertyOriginalValue == null ) propertyOriginalValue = ""; 
		try {
			// The value holds "false" only while the starter calls below run, and it is restored
			// in the finally block.
			System.setProperty("osgi.framework.useSystemProperties","false");
			// Create the classpath URL for the OSGi Framework
			String osgiFrameworkURLString = (String)eclipseProps.get(OSGI_FRAMEWORK);
			URL[] osgiURLArray = new URL[] { new URL(osgiFrameworkURLString) };
	
			// Create a new classloader for the OSGi framework. The field takes it only once startup
			// returns, so a failed start leaves the platform stopped and a later start() tries again.
			EclipseClassLoader loader = new EclipseClassLoader(osgiURLArray, this.getClass().getClassLoader());
	
			// Get a handle to the org.eclipse.core.runtime.adaptor.EclipseStarter class and the setInitialProperties method
			Class klass = loader.loadClass(OSGI_LAUNCH_CLASS);
			// Both EclipseStarter methods are static, so they are invoked with a null target.
			// setInitialProperties must be called before startup for the map to apply.
			Method method = klass.getMethod("setInitialProperties", new Class[] { Map.class });
			
			// Set the initial framework properties
			method.invoke(null, new Object[] { launchProperties });
			
			// Get a handle to the startup method of EclipseStarter.
			method = klass.getMethod("startup", new Class[] { String[].class, Runnable.class });
	
			// Start the framework
			method.invoke(null, new Object[] { args, null});
			// This captures the context loader as startup leaves it, before the finally block
			// restores the caller's loader. stop() installs this loader around shutdown.
			frameworkContextClassLoader = Thread.currentThread().getContextClassLoader();
			frameworkClassLoader = loader;
		} catch(InvocationTargetException e) {
			// Only failures thrown inside the starter are reworded, and the cause is not chained.
			// Class loading, reflection and URL errors propagate as thrown.
			String msg = MsgUtil.getString(SecurityCoreMessages.class.getName(),
										"ERROR_STARTING_ECLIPSE",
										new Object[] {e.getTargetException().getLocalizedMessage()});
			throw new Exception(msg);
		} finally {
			// This always runs, so the calling thread never keeps the context loader that the
			// starter installed.
			Thread.currentThread().setContextClassLoader(original);
			System.setProperty("osgi.framework.useSystemProperties", propertyOriginalValue);
		}

		log.info("Eclipse framework started successfully.");
	}

	/**
	 * Perform the reverse of the start() method, by calling Eclipse's shutdown method.
	 * If the framework is already stopped, then calling this is a NO OP.
	 */
	public synchronized void stop() throws Exception {
		// A non-null frameworkClassLoader is the "running" flag shared with start(). Both methods
		// are synchronized on this instance.
		if(frameworkClassLoader == null) {
			log.info("Framework is not running.");
			return;
		}

		if(log.isLoggable(Level.FINEST)) {
			log.log(Level.FINEST,"Initiating OSGi shutdown.");
		}
		// Stop the framework
		ClassLoader original = Thread.currentThread().getContextClassLoader();
		try {
			Class klass = frameworkClassLoader.loadClass(OSGI_LAUNCH_CLASS);
			Method method = klass.getDeclaredMethod("shutdown", new Class[0]);

			// Set the thread context classloader to be the OSGi frameworks and then call shutdown
			Thread.currentThread().setContextClassLoader(frameworkContextClassLoader);
			// shutdown is static, so the receiver is ignored, and a null argument array means no
			// arguments.
			method.invoke(klass, null);
			
			if(log.isLoggable(Level.FINEST)) {
				log.log(Level.FINEST,"OSGi shutdown complete.");
			}

			// Release apache commons logging instances held for the framework context classloader, if available
			try {
				// LogFactory is resolved through this class's loader. If it is absent, the
				// ClassNotFoundException is ignored. Other reflection errors propagate, but the
				// finally block still runs.
				klass = this.getClass().getClassLoader().loadClass("org.apache.commons.logging.LogFactory");
				method = klass.getDeclaredMethod("release", new Class[]{ClassLoader.class});
				method.invoke(klass, new Object[]{frameworkContextClassLoader});
			} catch(ClassNotFoundException e) {
			}
		} finally {
			// The flag is cleared even when shutdown throws, so a later start() builds a fresh
			// loader instead of returning early.
			frameworkClassLoader = null;			
			Thread.currentThread().setContextClassLoader(original);
		}
	}

	/**
	 * Create the Eclipse launch properties, with an entry (set to null) for each system
	 * property whose name starts with 'osgi.', 'org.osgi.' or 'eclipse.'.
	 */
	private Map createLaunchProperties() throws Exception {
		Map<String,String> launchProperties = new HashMap<String,String>();

		// Determine the Eclipse properties among the system properties
		String[] prefixes = { "osgi.", "org.osgi.", "eclipse." };
		for ( int i = 0; i<prefixes.length; i++ ) {
			// A separate pass is made per prefix. The containsKey guard keeps a name added by an
			// earlier pass. For example, "org.osgi.framework.x" matches only the second prefix.
			for ( Iterator sysProps = System.getProperties().keySet().iterator(); sysProps.hasNext(); ) {
				String propName = (String)sysProps.next();
				// Add an Eclipse property if not already added
				if ( propName.startsWith(prefixes[i]) && !launchProperties.containsKey(propName) ) {
					// Only the name is recorded here. start() replaces these nulls wherever it or
					// eclipseProps supplies a value.
					launchProperties.put(propName, null);	
				}
			}
		}
		return launchProperties;
	}	
	
	
	/**
     * Perform a JNDI lookup.
     * @param name The name to look up.
     * @return The JNDI object.
     * @throws NamingException if the JNDI lookup fails.
     */
    public static Object jndiLookup(String name) throws NamingException {
        Hashtable<String, String> env = new Hashtable<String,String>();
        // A new context is built on every call using this fixed factory class, and closed after the lookup.
        env.put("java.naming.factory.initial","com.ibm.websphere.naming.WsnInitialContextFactory");
        InitialContext context = new InitialContext(env);
        try {
            return context.lookup(name);
        } finally {
            context.close();
        }
    }

	/**
	 * Getter.
	 * @return the frameworkContextClassLoader
	 */
	public ClassLoader getFrameworkContextClassLoader() {
		return frameworkContextClassLoader;
	}

	/**
	 * This stays null until setServicesManager is called. StubServicesManager takes null to mean
	 * the platform has not registered a manager yet.
	 */
	public IServicesManager getServicesManager() {
		return _svcManager;
	}

	public void setServicesManager(IServicesManager manager) {
		_svcManager = manager;
	}

}
