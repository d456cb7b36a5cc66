package com.esri.arcgis.discovery.servicelib;

/**
 * Stand-in for the host's failure when a service's usage wait time ends.
 */
public class AGSUsageTimeoutException extends Exception {

    private static final long serialVersionUID = 1L;

    public AGSUsageTimeoutException(String message) {
        super(message);
    }
}
