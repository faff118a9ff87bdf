package com.ibm.tscc.rtss.osgi;

import com.ibm.tscc.rtss.config.ConfigurationServiceFactory;
import com.ibm.tscc.rtss.config.intf.IConfigurationService;
import com.ibm.tscc.rtss.exception.RTSSRuntimeException;
import com.ibm.tscc.rtss.i18n.msgs.SecurityCoreMessages;
import com.ibm.tscc.rtss.productinfo.ProductInfo;
import com.ibm.tscc.rtss.resources.MsgUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OSGiPlatform {
	public static final String OSGiPlatform_java_sourceCodeID = "$Id: %Z%%M%    %I%  %W%  %G%  %U% $";

	public static final String OSGiPlatform_java_copyright =
		"Licensed Materials - Property of Acme Software\n" +
		"5724-S24\n" +
		"(C) Copyright Acme Software 2008. All Rights Reserved.\n" +
		"U.S. Government Users Restricted Rights - Use, duplication or disclosure\n" +
		"restricted by GSA ADP Schedule Contract with Acme Software.\n";
	
	public static final Logger log = Logger.getLogger(OSGiPlatform.class.getName());

	public static final String APPLICATION_ID = "com.ibm.tspm";
	
	public static final String OSGI_FRAMEWORK_JAR_PREFIX = "org.eclipse.osgi_";

	private static OSGiPlatform instance = null;
	
	/**
	 * Platform configuration properties that will be updated with eclipse-specific
	 * properties before launching the OSGI framework.
	 */
	private Properties launchProperties = null;
	
	private EclipseController controller = null;

	
	/**
	 * OSGiPlatform factory.
	 * 
	 * @return OSGiPlatform instance
	 * @throws Exception if an exception occurs during platform startup
	 */
	public static synchronized OSGiPlatform getInstance() throws Exception {
		// This is synchronized, so concurrent first calls build one platform. The first call builds
		// the platform and starts Eclipse. If the constructor throws, instance stays null and the
		// next call tries again.
		if (instance == null) {
			instance = new OSGiPlatform();
		}
		
		return instance;
	}

	/**
	 * Constructor.
	 * 
	 * @throws Exception if an exception occurs during platform startup
	 */
	private OSGiPlatform() throws Exception {
		// Set the platform properties for eclipse
		initProperties();

		// Initialize the platform controller
		controller = EclipseController.getInstance();
		// init must precede start, because start() reads the properties without checking them.
		controller.init(launchProperties);

		// Start the platform
		controller.start();
	}
	
	/**
	 * First, locate the configuration service. Then set up platform
	 * properties from launch.properties and add a few other things,
	 * including install area, configuration area and the framework jar.
	 * 
	 * @throws Exception if unable to initialize eclipse properties
	 */
	private void initProperties() throws Exception {
		// Locate the configuration service for this product
		String productID = ProductInfo.getProductId();
		
		IConfigurationService cfgService = ConfigurationServiceFactory.locateConfiguration(productID, "security-services.xmi");

		launchProperties = new Properties();

		// Load the platform launch properties from the platform configuration.
		String configLocation = "eclipse" + File.separator + "launch.properties";
		InputStream inStream = cfgService.read(configLocation);
		
        // A missing launch.properties is logged and then raised as RTSSRuntimeException.
        if(inStream == null){
            String warning="Could not read configuration from '"+configLocation+"'";
            log.log(Level.WARNING, warning);
            throw new RTSSRuntimeException(warning);
        }

        try {
            launchProperties.load(inStream);
        } finally {
            inStream.close();
        }
		

		/*
		 * Use the Eclipse copy in the temporary directory for the install area
		 * and configuration area.
		 */
		
		// Install area
		URL location = cfgService.getUrl("eclipse");
		// With a temp path of "/tmp/rtss", the install area is the URL of /tmp/rtss/eclipse and
		// the configuration area is /tmp/rtss/eclipse/configuration. These replace any values
		// loaded from launch.properties.
		String rtssTempPath = cfgService.getTempPath() + File.separator;
		File tempLocation = new File(rtssTempPath +"eclipse");
		File tempConfigLocation = new File(rtssTempPath +"eclipse/configuration");
		launchProperties.put(EclipseController.OSGI_INSTALL_AREA, tempLocation.toURL().toExternalForm());
		launchProperties.put(EclipseController.OSGI_CONFIGURATION_AREA, tempConfigLocation.toURL().toExternalForm());

		// If the configured eclipse location is not the temporary location, copy it there
		if(!location.getPath().equals(tempLocation.toURL().getPath())) {
			// Copy the eclipse folder to that location and make sure there are no other files
			if(tempLocation.exists()) {
				// The stale copy is removed first so the temp tree holds only the source's files.
				deleteDirectory(tempLocation);
			}
			tempLocation.mkdirs();
			copyDirectory(new File(location.getPath()), tempLocation);
		}
		
		// plugins areas
		File pluginsDir = new File(rtssTempPath +"eclipse/plugins");
		// At least one plugins entry must start with "org.eclipse.osgi_". With none, getPath
		// returns null and the toURL call below fails.
		File frameworkJar = getPath(OSGI_FRAMEWORK_JAR_PREFIX, pluginsDir);
		launchProperties.put(EclipseController.OSGI_FRAMEWORK, frameworkJar.toURL().toExternalForm());
	}

	
	/**
	 * Copy the specified source directory to the target directory. This will perform a deep copy, recursively copying
	 * sub-directories as well.
	 * @param source Source directory.
	 * @param target Target directory.
	 * @throws IOException
	 */
	private void copyDirectory(File source, File target) throws IOException {
		// If we have a directory instance it needs to be created in the target area and then populate it
		if(source.isDirectory()) {
			if(!target.exists()) {
				target.mkdir();
			}
			File[] children = source.listFiles();
			for(int i = 0; i < children.length; i++) {
				copyDirectory(children[i], new File(target, children[i].getName()));
			}
		} else {
			/*
			 * Found a file, simply copy it to the target area
			 */
			FileChannel ic = new FileInputStream(source).getChannel();
			FileChannel oc = null;
			try {
				oc = new FileOutputStream(target).getChannel();
				ic.transferTo(0, ic.size(), oc);
				// The target is cut to exactly the source length.
				oc.truncate(ic.size());
			} finally {
				ic.close();
				if(oc != null) {
					oc.close();
				}
			}
			
		}
	}
	
	/**
	 * Recursively delete a directory and all of its content.
	 * @param file File or directory to delete.
	 */
	private void deleteDirectory(File file) {
		if(!file.exists()) {
			return;
		}
		if(file.isDirectory()) {
			File[] children = file.listFiles();
			for(int i = 0; i < children.length; i++) {
				deleteDirectory(children[i]);
			}
			// The directory is deleted only after its children, since File.delete fails on a
			// non-empty directory. Its failure is not logged, unlike a file's.
			file.delete();
		} else if(!file.delete()) {
			String msg = MsgUtil.getString(SecurityCoreMessages.class.getName(),
			                               "FAILED_TO_DELETE",
			                               new Object[] {
			                                  file.getAbsolutePath()});
		    log.warning(msg);			
		}
	}

	/**
	 * Get the File from the specified directory whose name starts with the specified prefix. The first
	 * match found in the specified directory will be returned.
	 * @param prefix Prefix of the file to find.
	 * @param directory Parent directory to look in.
	 * @return The matching File, or null if none matches.
	 */
	private File getPath(String prefix, File directory) {
		File[] children = directory.listFiles();
		// listFiles order is unspecified, so when several names share the prefix, which one is
		// returned is not fixed.
		for(int i = 0; i < children.length; i++) {
			if(children[i].getName().startsWith(prefix)) {
				return children[i];
			}
		}
		return null;
	}
	
}
