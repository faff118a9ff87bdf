/*
 * Tests the configuration service against a temporary directory. One test lays out the marker file
 * and a nested properties file, then checks a read, a missing file and URL resolution. The other
 * leaves the marker out and expects the refusal to name it. Both set rtss.config.dir for the whole
 * JVM, and it stays set after each test.
 */
package com.ibm.tscc.rtss.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.tscc.rtss.config.intf.IConfigurationService;
import com.ibm.tscc.rtss.exception.RTSSRuntimeException;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigurationServiceFactoryTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void readsFilesOfTheConfigurationDirectory() throws Exception {
		File dir = folder.getRoot();
		Files.writeString(new File(dir, "security-services.xmi").toPath(), "<xmi/>");
		new File(dir, "eclipse").mkdir();
		Files.writeString(new File(dir, "eclipse/launch.properties").toPath(), "a=b");
		// Set before locateConfiguration, which reads the property on each call.
		System.setProperty(ConfigurationServiceFactory.CONFIG_DIR_PROPERTY, dir.getPath());

		IConfigurationService service = ConfigurationServiceFactory.locateConfiguration("com.ibm.tspm", "security-services.xmi");
		try(InputStream in = service.read("eclipse/launch.properties")) {
			assertEquals("a=b", new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		// read gives null, not an exception, for a file that doesn't exist.
		assertNull(service.read("eclipse/missing.properties"));
		// Compared as File objects through the URI, so the check doesn't depend on URL text such
		// as the trailing slash an existing directory gets.
		assertEquals(new File(dir, "eclipse"), new File(service.getUrl("eclipse").toURI()));
	}

	@Test
	public void refusesADirectoryWithoutTheNamedFile() {
		// The folder is empty, so the marker check fails before any service is made.
		System.setProperty(ConfigurationServiceFactory.CONFIG_DIR_PROPERTY, folder.getRoot().getPath());
		try {
			ConfigurationServiceFactory.locateConfiguration("com.ibm.tspm", "security-services.xmi");
			fail("a directory without security-services.xmi was accepted");
		} catch(RTSSRuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("security-services.xmi"));
		}
	}
}
