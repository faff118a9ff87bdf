/*
 * Checks that OSGiPlatform.getInstance throws RTSSRuntimeException while the copied configuration
 * lacks eclipse/launch.properties. It then checks that a later call, after the file is put back,
 * starts the platform and a services manager gets registered. A failed first attempt must
 * therefore not leave a broken instance behind.
 */
package com.ibm.tscc.rtss.osgi;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.ibm.tscc.rtss.exception.RTSSRuntimeException;

import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OSGiPlatformRetryTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void stopPlatform() throws Exception {
		EclipseController.getInstance().stop();
	}

	@Test
	public void failsWithoutLaunchPropertiesAndStartsOnceTheyAreThere() throws Exception {
		// Works on a copy, because the launch properties file is renamed away and back.
		File config = Configurations.copyTo(folder.getRoot());
		File launchProperties = new File(config, Configurations.LAUNCH_PROPERTIES);
		File putAside = new File(config, "launch.properties.off");
		launchProperties.renameTo(putAside);
		try {
			OSGiPlatform.getInstance();
			fail("the platform started without launch.properties");
		} catch(RTSSRuntimeException e) {
		}

		putAside.renameTo(launchProperties);
		assertNotNull(OSGiPlatform.getInstance());
		assertNotNull(EclipseController.getInstance().getServicesManager());
	}
}
