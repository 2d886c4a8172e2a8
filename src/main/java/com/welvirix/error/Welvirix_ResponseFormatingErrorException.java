package com.welvirix.error;

/**
 * Exception for an answer of the Welvirix API, or data to store, that could not be read or written as expected.
 *
 */
public class Welvirix_ResponseFormatingErrorException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor
	 * @param message description of the failure
	 * @param stackTrace stack trace of the original failure, or null to keep this one
	 */
	public Welvirix_ResponseFormatingErrorException(String message, StackTraceElement[] stackTrace) {
		super(message);
		if (stackTrace != null)
			setStackTrace(stackTrace);
	}
}
