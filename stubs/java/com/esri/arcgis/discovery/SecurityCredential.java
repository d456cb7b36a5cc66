// SKELETON
package com.esri.arcgis.discovery;

import java.util.*;
import java.io.*;
import java.util.concurrent.*;

public class SecurityCredential {
    public SecurityCredential() {
    }
    public void setUsername(String username) {
        
    }
    public void setRoles(String csvRoles) {
        
    }
}
