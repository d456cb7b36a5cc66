package com.esri.arcgis.discovery.admin.security;

/**
 * Stand-in for the host's security failure.
 */
public class AGSSecurityException extends Exception {

    private static final long serialVersionUID = 1L;

    public AGSSecurityException(String message) {
        super(message);
    }
}
