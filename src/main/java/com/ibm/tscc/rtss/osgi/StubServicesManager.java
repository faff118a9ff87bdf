package com.ibm.tscc.rtss.osgi;

import com.ibm.tscc.rtss.i18n.msgs.SecurityCoreMessages;
import com.ibm.tscc.rtss.resources.MsgUtil;
import com.ibm.tscc.rtss.spif.IRuntimeService;
import com.ibm.tscc.rtss.spif.ISecurityService;
import com.ibm.tscc.rtss.spif.IServicesManager;

import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class serves as a stub responsible for reaching into the OSGI platform
 * and getting an SPI service to interact with the Security Services Plugin
 * Implementation (SSPI). The sub-components and/or services of the SSPI are
 * broken out into other classes and interfaces.
 */
public class StubServicesManager implements IServicesManager {
    public final String StubServiceManager_java_sourceCodeID = "$Id: %Z%%M%    %I%  %W%  %G%  %U% $";

    public static final String StubServiceManager_java_copyright =
        "Licensed Materials - Property of Acme Software\n" +
        "5724-S24\n" +
        "(C) Copyright Acme Software 2008. All Rights Reserved.\n" +
        "U.S. Government Users Restricted Rights - Use, duplication or disclosure\n" +
        "restricted by GSA ADP Schedule Contract with Acme Software.\n";

	/** Logger. */
	public static final Logger _logger = Logger.getLogger(StubServicesManager.class.getName());

	/** Singleton instance. */
    
    public static IServicesManager _instance = null;
	
	/** Static initialization flag. */
	private static boolean _initialized = false;
	
	/** Private constructor. */
	private StubServicesManager() { }
	
	/**
	 * Getter.
	 * 
	 * @return the instance
	 */
	public static synchronized IServicesManager getInstance() {
	    
	    // This is lazy creation under the class lock, so concurrent first calls get one instance.
	    if(_instance == null){
	        _instance = new StubServicesManager(); 
	    }
	    
		return _instance;
	}

	/* (non-Javadoc)
	 * @see com.ibm.tscc.rtss.spif.IServicesManager#getRuntimeService(java.lang.String)
	 */
	public IRuntimeService getRuntimeService(String serviceClass) {
		_logger.log(Level.FINEST, "Getting runtime service '" + serviceClass + "'");
		// This delegates to whatever manager is registered on EclipseController. Before a
		// successful init() that may be null.
		return EclipseController.getInstance().getServicesManager().getRuntimeService(serviceClass);
	}

	/* (non-Javadoc)
	 * @see com.ibm.tscc.rtss.spif.IServicesManager#getSecurityService(java.lang.String)
	 */
	public ISecurityService getSecurityService(String serviceClass) {
		_logger.log(Level.FINEST, "Getting security service '" + serviceClass + "'");
		return EclipseController.getInstance().getServicesManager().getSecurityService(serviceClass);
	}
	
	
	/* (non-Javadoc)
	 * @see com.ibm.tscc.rtss.spif.IServicesManager#getSecurityServices()
	 */
	public Collection<ISecurityService> getSecurityServices() {
		return EclipseController.getInstance().getServicesManager().getSecurityServices();
	}

	/* (non-Javadoc)
	 * @see com.ibm.tscc.rtss.spif.IServicesManager#init()
	 */
	public void init() {
		// The flag is read and written without synchronization. init() is a no-op after a
		// successful run.
		if (!_initialized) {
			try {

				// Should the SSPI be initialized?
			    if ( EclipseController.getInstance().getServicesManager() == null ) {
					// Yes, initialize the platform manager
					_logger.log(Level.FINEST, "StubServicesManager#init() - Services manager is null, initializing OSGiPlatform.");
					// Starting the platform is expected to register a manager through
					// EclipseController.setServicesManager. The check below verifies this.
					OSGiPlatform.getInstance();
    			}
    			// Was the services manager initialized?
			    if ( EclipseController.getInstance().getServicesManager() == null ) {
					// No, throw an exception
		            String error = MsgUtil.getString(SecurityCoreMessages.class.getName(), "NO_REGISTERED_SVCMGR");
					_logger.log(Level.SEVERE, error);
					throw new RuntimeException(error);
    			}

			} catch (Exception e) {
				// Every failure, including the RuntimeException above, is wrapped again, so the
				// original becomes the cause.
				throw new RuntimeException(e);
			}
		}
		// This is reached only when no exception escaped, so a failed init() leaves the flag false
		// and the next call retries.
		_initialized = true;
		
	}

	public boolean isInitialized(){
        return _initialized;
    }
	
}
