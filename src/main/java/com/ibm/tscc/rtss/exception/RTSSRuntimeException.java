/*
 * Unchecked exception that carries only a message, thrown for example when the configuration
 * directory can't be located.
 */
package com.ibm.tscc.rtss.exception;

/**
 * Unchecked exception for runtime failures of the security services.
 */
public class RTSSRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message The reason for the failure.
	 */
	public RTSSRuntimeException(String message) {
		super(message);
	}
}
