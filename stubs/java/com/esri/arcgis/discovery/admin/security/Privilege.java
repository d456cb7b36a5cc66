package com.esri.arcgis.discovery.admin.security;

/**
 * Stand-in for the host's privileges of a user.
 */
public enum Privilege {
    ADMINISTER, PUBLISH;
}
