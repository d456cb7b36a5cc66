package com.esri.arcgis.discovery.admin.security;

import com.esri.arcgis.discovery.admin.Site;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the host's token manager (the site keeps one for users and one for admins):
 * issues random tokens to the site's users and remembers them with their user, referer and
 * expiry; a token is valid only at the manager that issued it.
 */
public class TokenManager {

    private static final SecureRandom RANDOM = new SecureRandom();

    private final String kind;
    private final Map<String, TokenParams> issued = new ConcurrentHashMap<>();

    public TokenManager(boolean admin) {
        this.kind = admin ? "admin" : "user";
    }

    public TokenParams validateToken(String token, RequestParams requestParams) throws InvalidTokenException {
        TokenParams params = token == null ? null : issued.get(token);
        if (params == null) {
            throw new InvalidTokenException("Invalid " + kind + " token.");
        }
        if (params.expiration <= System.currentTimeMillis()) {
            throw new InvalidTokenException("Token expired.");
        }
        String referer = requestParams == null ? null : requestParams.referer;
        if (params.referer != null && !params.referer.equals(referer)) {
            throw new InvalidTokenException("Token used from another referer.");
        }
        return params;
    }

    /** Refuses users the site doesn't know. */
    public Token generateToken(TokenParams tokenParams) throws AGSSecurityException {
        if (Site.user(tokenParams.getUsername()) == null) {
            throw new AGSSecurityException("Unknown user '" + tokenParams.getUsername() + "'.");
        }
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        issued.put(token.toString(), tokenParams);
        return new Token(token.toString());
    }
}
