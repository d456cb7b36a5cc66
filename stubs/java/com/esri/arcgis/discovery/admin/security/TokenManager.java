// SKELETON
package com.esri.arcgis.discovery.admin.security;

import java.util.*;
import java.io.*;
import java.util.concurrent.*;

public class TokenManager {
    public TokenManager(boolean admin) {
    }
    public TokenParams validateToken(String token, RequestParams requestParams) {
        return null;
    }
    public Token generateToken(TokenParams tokenParams) throws AGSSecurityException {
        return null;
    }
}
