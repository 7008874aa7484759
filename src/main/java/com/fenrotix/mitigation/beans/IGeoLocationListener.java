/*
 * Contract to start location tracking under an identifier and to stop it.
 */
package com.fenrotix.mitigation.beans;

public interface IGeoLocationListener {
    void startTracking(String identifier);
    void stopTracking();
}
