package com.esri.client.catalog;

/**
 * Stand-in for the host's licence levels; a level is named by its edition.
 */
public class License {
    public enum LicenseMode { STANDARD, ADVANCED }
}
