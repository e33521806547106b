/*
 * ForegroundService implements this and passes itself to GPSReceiver to get location and status
 * callbacks.
 */
package com.obdelin.gps;

public interface GPSUpdateListener {

    void locationChanged();

    void statusChanged();

}
