package com.esri.arcgis.discovery.admin.security;

/**
 * Stand-in for the host's parameters of the request that presents a token.
 */
public class RequestParams {

    String referer;

    public RequestParams() {
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }
}
