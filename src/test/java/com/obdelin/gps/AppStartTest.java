package com.obdelin.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.obdelin.gps.service.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Starts the app as the phone would, with the GPU stand-in for the GL thread, and feeds two GPS
 * fixes through the recording service into the tile world.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void fixesFromTheServiceBecomeTiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        GLStandIn gl = new GLStandIn(launcher);
        gl.surface(1080, 1920);
        gl.frame();

        // The launcher starts the service from its own thread once the game world exists.
        Intent start = null;
        for (int i = 0; i < 100 && start == null; i++) {
            Thread.sleep(50);
            start = shadowOf(app).getNextStartedService();
        }
        assertNotNull("the launcher started no service", start);
        assertEquals(Constants.START_SERVICE, start.getAction());
        ServiceController<ForegroundService> service = Robolectric.buildService(ForegroundService.class, start)
                .create().startCommand(0, 1);

        fix(locationManager, 48.1374, 11.5755);
        fix(locationManager, 48.1400, 11.5755);
        gl.frame();

        assertEquals(2, launcher.game.g.data.getTilesCounter());
        service.get().onStartCommand(new Intent(Constants.STOP_SERVICE), 0, 2);
    }

    private static void fix(LocationManager locationManager, double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
