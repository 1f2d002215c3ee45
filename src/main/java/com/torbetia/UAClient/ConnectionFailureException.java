package com.torbetia.UAClient;

/**
 * This exception usually indicates a fatal problem with an ACI connection - either caused by the server or
 * the network. If this exception occurs, the connection should be discarded and a new one made.
 */
public class ConnectionFailureException extends Exception {
	/**
	 * Carries only a message, with no error code or cause.
	 */
	public ConnectionFailureException(String sMsg) {
		super(sMsg);
	}
}
