package com.esri.arcgis.discovery.admin.security;

/**
 * Stand-in for the host's token parameters: the user, the referer the token is bound to (null:
 * any) and the time it expires (epoch milliseconds).
 */
public class TokenParams {

    private final String username;
    final String referer;
    final long expiration;

    public TokenParams(String username, String referer, long expiration) {
        this.username = username;
        this.referer = referer;
        this.expiration = expiration;
    }

    public String getUsername() {
        return username;
    }
}
