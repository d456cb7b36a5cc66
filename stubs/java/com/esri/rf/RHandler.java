package com.esri.rf;

/**
 * Stand-in for the host's marker type of REST handler classes loaded by name.
 */
public interface RHandler {
}
