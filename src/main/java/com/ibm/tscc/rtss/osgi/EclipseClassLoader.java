/*
 * A URLClassLoader under its own name that adds nothing: classes come from the given URLs once the
 * parent has been asked first.
 */
package com.ibm.tscc.rtss.osgi;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * The class loader that runs the OSGi framework jar.
 */
public class EclipseClassLoader extends URLClassLoader {

	/**
	 * @param urls The URLs of the framework jar.
	 * @param parent The parent class loader.
	 */
	public EclipseClassLoader(URL[] urls, ClassLoader parent) {
		super(urls, parent);
	}
}
