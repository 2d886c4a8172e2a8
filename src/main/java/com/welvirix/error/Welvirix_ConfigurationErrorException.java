package com.welvirix.error;

/**
 * Exception for a configuration file that is missing, unreadable or lacks a value.
 *
 */
public class Welvirix_ConfigurationErrorException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor
	 * @param message description of the failure
	 * @param stackTrace stack trace of the original failure, or null to keep this one
	 */
	public Welvirix_ConfigurationErrorException(String message, StackTraceElement[] stackTrace) {
		super(message);
		if (stackTrace != null)
			setStackTrace(stackTrace);
	}
}
