package com.esri.arcgis.discovery.admin.security;

/**
 * Stand-in for the host's authentication mode of the site (the site file's
 * "authenticationMode").
 */
public class AuthenticationMode {

    private final String name;

    public AuthenticationMode(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
