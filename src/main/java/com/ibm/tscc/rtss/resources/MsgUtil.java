/*
 * Looks up message texts in resource bundles of the default locale; the overload with arguments
 * runs the text through MessageFormat.
 */
package com.ibm.tscc.rtss.resources;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Reads message texts from resource bundles.
 */
public class MsgUtil {

	/**
	 * @param bundleName The name of the resource bundle.
	 * @param key The message key.
	 * @return the text of the key in that bundle
	 */
	public static String getString(String bundleName, String key) {
		// A missing bundle or key throws MissingResourceException rather than giving null.
		return ResourceBundle.getBundle(bundleName).getString(key);
	}

	/**
	 * @param bundleName The name of the resource bundle.
	 * @param key The message key.
	 * @param args The values of the message's {0}, {1}, ... arguments.
	 * @return the text of the key in that bundle, with the arguments filled in
	 */
	public static String getString(String bundleName, String key, Object[] args) {
		// For example, CONSOLE_PORT_INUSE with the argument "5000" gives: The OSGi console port
		// 5000 is in use; the platform is started without a console.
		return MessageFormat.format(getString(bundleName, key), args);
	}
}
