package com.esri.arcgis.discovery.util;

/**
 * Stand-in for the host's RSA crypto object, which the plug-in only holds and hands back.
 */
public class RSACrypto {
}
