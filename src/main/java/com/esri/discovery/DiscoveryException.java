package com.esri.discovery;

/**
 * Unchecked exception thrown by the connector when a request to the site or a service fails.
 */
public class DiscoveryException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public DiscoveryException(String message) {
		super(message);
	}

	public DiscoveryException(String message, Throwable cause) {
		super(message, cause);
	}
}
