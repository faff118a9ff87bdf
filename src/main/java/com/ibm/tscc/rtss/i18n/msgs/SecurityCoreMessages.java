/*
 * English message texts keyed by the names that callers pass to MsgUtil; the {n} placeholders are
 * filled by MessageFormat, so a single quote in a text would have to be doubled.
 */
package com.ibm.tscc.rtss.i18n.msgs;

import java.util.ListResourceBundle;

/**
 * Messages of the security services core.
 */
public class SecurityCoreMessages extends ListResourceBundle {

	/**
	 * Each row is a key, then its text; getContents hands this array to ListResourceBundle as it
	 * is.
	 */
	private static final Object[][] contents = {
		{"NO_REGISTERED_SVCMGR", "No security services manager was registered by the OSGi platform."},
		{"FAILED_TO_DELETE", "Failed to delete the file {0}."},
		{"INVALID_ECLIPSE_PROPERTY", "The Eclipse property {0} has the invalid value \"{1}\"; the value {2} is used instead."},
		{"CONSOLE_PORT_INUSE", "The OSGi console port {0} is in use; the platform is started without a console."},
		{"CONSOLE_PORT_UNAVAILABLE", "The OSGi console port {0} could not be checked; the platform is started without a console."},
		{"ERROR_STARTING_ECLIPSE", "An error occurred while starting the Eclipse platform: {0}"},
	};

	protected Object[][] getContents() {
		return contents;
	}
}
