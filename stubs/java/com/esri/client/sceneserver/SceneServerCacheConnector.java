package com.esri.client.sceneserver;

/**
 * Stand-in for the host's scene cache connector type; the host calls the plug-in's connector
 * through its public methods.
 */
public interface SceneServerCacheConnector {
}
