// SKELETON
package com.esri.arcgis.discovery.admin.security;

import java.util.*;
import java.io.*;
import java.util.concurrent.*;

public class SecurityConfig {
    public AuthenticationMode getAuthMode() {
        return null;
    }
    public boolean isSecurityEnabled() {
        return false;
    }
}
