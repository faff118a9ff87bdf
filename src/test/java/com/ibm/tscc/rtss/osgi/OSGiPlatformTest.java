/*
 * Starts the platform from the build's configuration. It checks that the eclipse folder in the
 * product's temp path is refreshed (the stale file is gone and the framework jar is there), that a
 * services manager was registered, and that stop clears it. stop is then called again on the
 * stopped platform and must not throw.
 */
package com.ibm.tscc.rtss.osgi;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.tscc.rtss.config.ConfigurationServiceFactory;
import com.ibm.tscc.rtss.productinfo.ProductInfo;

import java.io.File;

import org.junit.Test;

public class OSGiPlatformTest {

	@Test
	public void startsThePlatformFromTheConfigurationAndStopsIt() throws Exception {
		// The path the platform is expected to fill: java.io.tmpdir, then the product id, then
		// eclipse.
		File temp = new File(ConfigurationServiceFactory.locateConfiguration(ProductInfo.getProductId(), "security-services.xmi").getTempPath(), "eclipse");
		File stale = new File(temp, "stale.txt");
		temp.mkdirs();
		stale.createNewFile();

		OSGiPlatform.getInstance();

		assertFalse("the stale copy was kept", stale.exists());
		assertTrue(new File(temp, "plugins/org.eclipse.osgi_3.24.300.jar").isFile());
		// the stand-in bundle that osgi.bundles starts registered its manager
		assertNotNull(EclipseController.getInstance().getServicesManager());

		EclipseController.getInstance().stop();
		assertNull("the bundle was not stopped", EclipseController.getInstance().getServicesManager());
		EclipseController.getInstance().stop();
	}
}
