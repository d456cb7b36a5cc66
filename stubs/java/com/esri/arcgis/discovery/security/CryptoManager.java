package com.esri.arcgis.discovery.security;

/**
 * Stand-in for the host's crypto manager, which the plug-in only holds and hands back.
 */
public class CryptoManager {
}
