package com.esri.arcgis.discovery.admin.security;

/**
 * Stand-in for the host's user store, which the plug-in only holds and hands back.
 */
public class UserStore {
}
