/*
 * Wraps the Android LocationManager's GPS provider: a caller builds it with a context and a
 * listener, starts updates in one of three modes, and then reads the latest fix through getters.
 * Each mode indexes minTime, which becomes the request's minimum update interval in milliseconds
 * and also scales the fix-freshness and timeout thresholds. onLocationChanged copies the fix into
 * fields, stamps it with the monotonic boot clock and notifies the listener; hasGPSFix and
 * getDurationSinceLastLocationUpdate measure against that stamp. restartGPS changes mode by
 * removing and re-requesting updates, and stopGPS ends them.
 */
package com.obdelin.gps.service;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;

import com.obdelin.gps.GPSUpdateListener;

public class GPSReceiver extends Service implements LocationListener {

	/**
	 * Minus one marks values not yet filled by a fix; lastLocationUpdateTime stays 0 until the
	 * first onLocationChanged, which firstGPSFix relies on.
	 */
	private double latitude = -1, longitude = -1, altitude = -1;
	private long time = -1, lastLocationUpdateTime = 0;
	private float accuracy = -1;

	private GPSUpdateListener gpsUpdateListener;

	private LocationManager locationManager;
	private Context context;

    private final int RESULT_SUCCESS = 0;
    private final int RESULT_NO_GPS_PERMISSION = 1;
    private final int RESULT_AN_ERROR_OCCURRED = 2;

    public final int MODE_FAST = 0;
    public final int MODE_NORMAL = 1;
    public final int MODE_SLOW = 2;

    /**
     * Minimum update interval in ms per mode, indexed by MODE_FAST, MODE_NORMAL and MODE_SLOW; any
     * other mode value makes minTime[mode] throw.
     */
    private final int[]  minTime=new int[]{0, 1000, 5000};
    private int mode;
	public GPSReceiver(Context context, GPSUpdateListener updateListener) {
		this.context = context;
		this.gpsUpdateListener = updateListener;
		locationManager = (LocationManager) context.getSystemService(LOCATION_SERVICE);
	}

	/**
	 * Blocks the calling thread, retrying startGPS every 2.5 s while it reports an error; returns
	 * false at once when location permission is missing and true as soon as the request succeeds.
	 */
	public boolean startGPSUntilSuccess(int mode)
	{
		boolean success=false;
		while(true) {
            int result = startGPS(mode);
            if (result == RESULT_SUCCESS)
                success = true;
            else if (result == RESULT_NO_GPS_PERMISSION)
                return false;
            if (success)
                return true;
            try {
                Thread.sleep(2500);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
	}

	/**
	 * Start receiving the GPS signal
	 * @return 0 if permission is granted, 1 if not, 2 if an error occurred
	 */
	private int startGPS(int mode) {
	    try {
            this.mode=mode;
            // On API 23 and later, permission counts as missing only when both fine and coarse
            // location are denied; below 23 the check is skipped because permissions are granted
            // at install.
            if (Build.VERSION.SDK_INT >= 23
                    && context.checkSelfPermission( Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED
                    && context.checkSelfPermission( Manifest.permission.ACCESS_COARSE_LOCATION ) != PackageManager.PERMISSION_GRANTED ) {
                return RESULT_NO_GPS_PERMISSION;
            }
            else
            {
                // A minDistance of 0 means updates are limited only by the mode's time interval.
                locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER, minTime[mode],
                        0, this);
                return RESULT_SUCCESS;
            }
        }
        catch (Exception e)
        {
            // Any failure, including an out-of-range mode or a provider error, maps to
            // RESULT_AN_ERROR_OCCURRED so the caller can retry.
            e.printStackTrace();
            return RESULT_AN_ERROR_OCCURRED;
        }
	}

	public void stopGPS() {
        if(locationManager!=null)
            locationManager.removeUpdates(this);
	}
	public boolean isGPSEnabled()
	{
		return locationManager.isProviderEnabled(
			      LocationManager.GPS_PROVIDER);
	}
	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getAltitude() {
		return altitude;
	}

	public long getTime() {
		return time;
	}

	public float getAccuracy() {
		return accuracy;
	}
	public boolean hasGPSFix()
	{
	
		// The fix counts as current while the last update is younger than 1.25 intervals plus 2 s:
		// NORMAL gives 1000*5/4+2000 = 3250 ms, SLOW 8250 ms and FAST 2000 ms; before any fix the
		// age is the time since boot, so this is normally false.
		return getDurationSinceLastLocationUpdate()<minTime[mode]*5/4+2000;
	}
	
	@Override
	public void onLocationChanged(Location location) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		altitude = location.getAltitude();
		time = location.getTime();
		accuracy = location.getAccuracy();
		// elapsedRealtime keeps counting through sleep and ignores wall-clock changes, so ages
		// computed from it stay valid.
		lastLocationUpdateTime = SystemClock.elapsedRealtime();
		if (gpsUpdateListener != null) {
			gpsUpdateListener.locationChanged();
		}
	}

	
	public long getDurationSinceLastLocationUpdate() {
		return SystemClock.elapsedRealtime() - lastLocationUpdateTime;
	}

	public boolean firstGPSFix() {
		return lastLocationUpdateTime != 0;
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		gpsUpdateListener.statusChanged();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	public void restartGPS(int mode)
    {
        this.mode=mode;
        try {
            // Removing first leaves only the registration with the new interval; only a
            // SecurityException is caught here.
            locationManager.removeUpdates(this);
            locationManager
                    .requestLocationUpdates(LocationManager.GPS_PROVIDER,
							minTime[mode],
                            0, this);
        }
        catch (SecurityException e){
            e.printStackTrace();
        }
    }


    public long getTimeUntilGPSTimeout()
    {
        // Allows 1.5 intervals plus 1.5 s, e.g. NORMAL gives 1000*3/2+1500 = 3000 ms and SLOW
        // gives 9000 ms.
        return (getGPSRefreshRate()*3)/2+1500;
    }
    public long getGPSRefreshRate()
    {
        return minTime[mode];
    }
}
