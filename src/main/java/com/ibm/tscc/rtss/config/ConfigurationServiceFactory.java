/*
 * Turns the directory named by the rtss.config.dir system property into an IConfigurationService.
 * locateConfiguration reads the property on every call, checks that the directory holds the given
 * marker file, and wraps the absolute directory in DirectoryConfigurationService. That service's
 * read and getUrl resolve relative paths against the directory, and its getTempPath names a
 * per-product folder under java.io.tmpdir.
 */
package com.ibm.tscc.rtss.config;

import com.ibm.tscc.rtss.config.intf.IConfigurationService;
import com.ibm.tscc.rtss.exception.RTSSRuntimeException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;

/**
 * Locates the configuration of a product: a directory on disk named by a system property.
 */
public class ConfigurationServiceFactory {

	/**
	 * The system property that names the configuration directory.
	 */
	public static final String CONFIG_DIR_PROPERTY = "rtss.config.dir";

	/**
	 * Locate the configuration of a product.
	 * @param productId The product's id.
	 * @param fileName A file that the configuration directory must hold.
	 * @return the configuration service of that directory
	 */
	public static IConfigurationService locateConfiguration(String productId, String fileName) {
		String dir = System.getProperty(CONFIG_DIR_PROPERTY);
		if(dir == null) {
			throw new RTSSRuntimeException("The system property " + CONFIG_DIR_PROPERTY + " naming the configuration of " + productId + " is not set");
		}
		// Made absolute once, so a later change of the working directory doesn't move the root
		// that the service resolves against.
		File root = new File(dir).getAbsoluteFile();
		// isFile is false both for a missing file and for a directory of that name, so both are
		// refused.
		if(!new File(root, fileName).isFile()) {
			throw new RTSSRuntimeException("The configuration directory '" + root + "' holds no " + fileName);
		}
		return new DirectoryConfigurationService(productId, root);
	}

	/**
	 * The configuration held in a directory.
	 */
	private static class DirectoryConfigurationService implements IConfigurationService {

		private final String productId;

		private final File root;

		private DirectoryConfigurationService(String productId, File root) {
			this.productId = productId;
			this.root = root;
		}

		public InputStream read(String path) {
			try {
				// A file that is missing or can't be opened as a file gives null rather than an
				// exception.
				return new FileInputStream(new File(root, path));
			} catch(FileNotFoundException e) {
				return null;
			}
		}

		public URL getUrl(String path) throws Exception {
			return new File(root, path).toURI().toURL();
		}

		public String getTempPath() {
			// Only a name is built, and nothing here creates the folder: for example, /tmp with
			// the product id com.ibm.tspm gives /tmp/com.ibm.tspm.
			return new File(System.getProperty("java.io.tmpdir"), productId).getPath();
		}
	}
}
