package com.esri.arcgis.discovery.security;

/**
 * Stand-in for the host's cryptographer. The site file stores values plain, so a stored value is
 * handed back as it is.
 */
public class Cryptographer {

    public Cryptographer() {
    }

    public String decryptWithPrefix(String value) {
        return value;
    }
}
