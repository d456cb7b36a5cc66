package com.esri.arcgis.discovery;

/**
 * Stand-in for the host's credential of a REST request: the user name and the roles as a
 * comma-separated list.
 */
public class SecurityCredential {

    String username;
    String roles;

    public SecurityCredential() {
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setRoles(String csvRoles) {
        this.roles = csvRoles;
    }
}
