package com.welvirix.error;

/**
 * Exception for a request to the Welvirix API that failed: no connection, no answer or an error answer.
 *
 */
public class Welvirix_BadRequestException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor
	 * @param message description of the failure
	 * @param stackTrace stack trace of the original failure, or null to keep this one
	 */
	public Welvirix_BadRequestException(String message, StackTraceElement[] stackTrace) {
		super(message);
		if (stackTrace != null)
			setStackTrace(stackTrace);
	}
}
