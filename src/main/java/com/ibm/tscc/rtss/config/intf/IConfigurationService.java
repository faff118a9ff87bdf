package com.ibm.tscc.rtss.config.intf;

import java.io.InputStream;
import java.net.URL;

/**
 * Access to the files of a product's configuration.
 */
public interface IConfigurationService {

	/**
	 * @param path A path relative to the configuration.
	 * @return a stream of the file, or null when there is none
	 */
	public InputStream read(String path);

	/**
	 * @param path A path relative to the configuration.
	 * @return the file URL of the path
	 * @throws Exception if the URL can't be made
	 */
	public URL getUrl(String path) throws Exception;

	/**
	 * @return the product's own temporary folder
	 */
	public String getTempPath();
}
