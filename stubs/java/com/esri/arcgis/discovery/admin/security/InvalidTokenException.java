package com.esri.arcgis.discovery.admin.security;

/**
 * Stand-in for the host's rejection of a token.
 */
public class InvalidTokenException extends Exception {

    private static final long serialVersionUID = 1L;

    public InvalidTokenException(String message) {
        super(message);
    }
}
