package com.welvirix.error;

/**
 * Exception for a method of the Welvirix service that was called while the service is not
 * initialized.
 *
 */
public class Welvirix_NotInitializationException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor
	 * @param methodName name of the method that was called
	 */
	public Welvirix_NotInitializationException(String methodName) {
		super(methodName + " was called while the Welvirix service is not initialized");
	}
}
