package com.esri.arcgis.discovery.admin.security;

/**
 * Stand-in for the host's issued token.
 */
public class Token {

    private final String tokenString;

    Token(String tokenString) {
        this.tokenString = tokenString;
    }

    public String getTokenString() {
        return tokenString;
    }
}
