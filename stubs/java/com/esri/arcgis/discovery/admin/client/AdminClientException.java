package com.esri.arcgis.discovery.admin.client;

/**
 * Stand-in for the host's admin client failure.
 */
public class AdminClientException extends Exception {

    private static final long serialVersionUID = 1L;

    public AdminClientException(String message) {
        super(message);
    }
}
