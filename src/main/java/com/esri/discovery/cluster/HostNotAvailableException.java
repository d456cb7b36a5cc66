/*
 * IOException raised when no CouchDB cluster node is currently available for a request.
 */
package com.esri.discovery.cluster;

import java.io.IOException;
import java.io.Serializable;

public class HostNotAvailableException extends IOException implements Serializable {

	private static final long serialVersionUID = 1L;

	public HostNotAvailableException(String cause) {
		super(cause);
	}
}
