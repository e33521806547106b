/*
 * Runs the recording service inside a started RunningApp and watches what it leaves behind. This
 * covers its notifications, the GPS location requests it registers, the local broadcasts it sends,
 * the rec_prefs.data file in the files directory and the gps_locations.data buffer in the cache
 * directory. Fixes go in through phone.fix. The tests then check the tile counter of the game. The
 * service is driven by start, update and stop intents, either through the launcher or straight
 * into onStartCommand.
 */
package com.obdelin.gps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.location.LocationRequest;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;

import com.obdelin.gps.service.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The recording service, run through ForegroundService, GPSReceiver and AndroidLauncher. */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

    /**
     * The notification id under which the tests look for the lost-signal alert.
     */
    private static final int LOST_SIGNAL_ID = 3454;

    private final RunningApp phone = new RunningApp();
    private final NotificationManager notifications =
            (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Gives null while no notification is active, otherwise the text of the foreground service
     * notification.
     */
    private String serviceText() {
        return notifications.getActiveNotifications().length == 0 ? null
                : shadowOf(notifications).getNotification(Constants.NOTIFICATION_ID_FOREGROUND_SERVICE)
                        .extras.getString(Notification.EXTRA_TEXT);
    }

    private LocationRequest gpsRequest() {
        return shadowOf(phone.locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).get(0);
    }

    private File cache() {
        return new File(phone.app.getCacheDir(), "gps_locations.data");
    }

    private static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void startGoesToTheForegroundAndListensAtTheSavedMode() throws Exception {
        // rec_prefs.data holds the GPS mode and then the lost-signal action, one per line. Mode 2
        // must request fixes every 5000 ms.
        write(new File(phone.app.getFilesDir(), "rec_prefs.data"), "2\n0");
        ForegroundService service = phone.start().runService();

        assertEquals(Constants.NOTIFICATION_ID_FOREGROUND_SERVICE, shadowOf(service).getLastForegroundNotificationId());
        assertEquals(phone.app.getString(R.string.searchingGPS), serviceText());
        assertEquals(5000, gpsRequest().getIntervalMillis());
        phone.close();
    }

    @Test
    public void withoutThePermissionTheServiceStops() throws Exception {
        // Without fine location permission the service stops itself, posts no notification and
        // requests no fixes.
        shadowOf(phone.app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ForegroundService service = phone.runService(new Intent(Constants.START_SERVICE));

        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(serviceText());
        assertTrue(shadowOf(phone.locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void fixesAreBroadcastAndTheFullBufferIsHandedOverThroughTheCache() throws Exception {
        List<Bundle> broadcasts = new ArrayList<>();
        LocalBroadcastManager.getInstance(phone.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getExtras());
            }
        }, new IntentFilter("gpsDataBroadcast"));
        phone.start().runService();

        phone.fix(48.0, 11.5);
        assertEquals(48.0, broadcasts.get(0).getDouble("lat"), 0);
        assertEquals(11.5, broadcasts.get(0).getDouble("lon"), 0);
        assertFalse(broadcasts.get(0).getBoolean("saved"));
        assertFalse(broadcasts.get(0).getBoolean("stop"));
        assertEquals(phone.app.getString(R.string.isRecording), serviceText());
        // 31 fixes 0.01° apart are kept as 31 cache lines, and each broadcast still says saved is
        // false.
        for (int i = 1; i < 31; i++) phone.fix(48.0 + i * 0.01, 11.5);
        assertEquals(31, Files.readAllLines(cache().toPath()).size());
        assertFalse(broadcasts.get(30).getBoolean("saved"));

        // The 32nd fix hands the buffer over: its broadcast says saved, the cache file is gone and
        // the game counts 32 tiles.
        phone.fix(48.5, 11.5);
        assertTrue(broadcasts.get(31).getBoolean("saved"));
        assertFalse(cache().exists());
        assertEquals(32, phone.launcher.game.g.data.getTilesCounter());
        phone.close();
    }

    @Test
    public void positionsLeftInTheCacheAreRegisteredAtStart() throws Exception {
        phone.saveTiles(5);
        write(cache(), "48.1:11.5\n48.2:11.5\n");
        phone.start().startedService();
        // Waits up to 2.5 s, 50 × 50 ms, for the launcher's loader thread to replay the cache.
        for (int i = 0; i < 50 && cache().exists(); i++) Thread.sleep(50);

        assertFalse(cache().exists());
        // 5 saved tiles and the 2 cached positions make 7.
        assertEquals(7, phone.launcher.game.g.data.getTilesCounter());

        // With a line that is not a position, loadGPSData leaves the cache file in place.
        write(cache(), "48.3:11.5\nno position\n");
        phone.launcher.loadGPSData();
        assertTrue(cache().exists());
        phone.close();
    }

    @Test
    public void anUpdateIsSavedAndRegistersGpsAgainOnlyForANewMode() throws Exception {
        phone.start().runService();
        LocationRequest fast = gpsRequest();

        // Updating to mode 0 keeps the very same location request, while mode 2 replaces it with a
        // 5000 ms one. Both updates write mode and action to rec_prefs.data.
        phone.launcher.updateService(0, 1);
        phone.service.get().onStartCommand(phone.startedService(), 0, 2);
        assertSame(fast, gpsRequest());
        phone.launcher.updateService(2, 1);
        phone.service.get().onStartCommand(phone.startedService(), 0, 3);
        assertEquals(5000, gpsRequest().getIntervalMillis());
        assertEquals("2\n1", new String(Files.readAllBytes(
                new File(phone.app.getFilesDir(), "rec_prefs.data").toPath()), StandardCharsets.UTF_8));

        // After a stop and a new start, the service reads the saved mode 2 again.
        phone.command(Constants.STOP_SERVICE);
        phone.runService(new Intent(Constants.START_SERVICE));
        assertEquals(5000, gpsRequest().getIntervalMillis());
        phone.close();
    }

    private void loseSignal() throws InterruptedException {
        // Moves the Robolectric clock two seconds on and gives the service's background work 400
        // ms of real time to notice.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        Thread.sleep(400);
    }

    private void lostAction(int action) {
        // Sends an update with mode 0 and the given lost-signal action straight to the running
        // service.
        Intent update = new Intent(Constants.UPDATE_SERVICE).putExtra("mode", 0).putExtra("action", action);
        phone.service.get().onStartCommand(update, 0, 2);
    }

    @Test
    public void aLostSignalRaisesTheChosenAlertOnce() throws Exception {
        phone.start().runService();
        loseSignal();
        assertNull("no alert before a first fix", shadowOf(notifications).getNotification(LOST_SIGNAL_ID));

        phone.fix(48.0, 11.5);
        loseSignal();
        Notification alert = shadowOf(notifications).getNotification(LOST_SIGNAL_ID);
        assertEquals(R.drawable.nogps, alert.getSmallIcon().getResId());
        assertEquals(phone.app.getString(R.string.noGPS), alert.extras.getString(Notification.EXTRA_TEXT));
        notifications.cancel(LOST_SIGNAL_ID);
        loseSignal();
        // After the alert is cancelled, a further silent stretch with no new fix raises no second
        // alert.
        assertNull("one alert per loss", shadowOf(notifications).getNotification(LOST_SIGNAL_ID));

        phone.fix(48.0, 11.5);
        lostAction(1);
        loseSignal();
        Vibrator vibrator = (Vibrator) phone.app.getSystemService(Context.VIBRATOR_SERVICE);
        // Action 1 vibrates in place of the notification: three 600 ms pulses 800 ms apart, with
        // no initial delay.
        assertArrayEquals(new long[]{0, 600, 800, 600, 800, 600}, shadowOf(vibrator).getPattern());
        assertNull(shadowOf(notifications).getNotification(LOST_SIGNAL_ID));

        phone.fix(48.0, 11.5);
        lostAction(2);
        loseSignal();
        // Action 2 gives no alert at all.
        assertNull(shadowOf(notifications).getNotification(LOST_SIGNAL_ID));

        lostAction(0);
        phone.fix(48.0, 11.5);
        loseSignal();
        phone.fix(48.0, 11.5);
        // With action 0 again, the alert raised by a loss is removed by the next fix.
        assertNull("the next fix removes the alert", shadowOf(notifications).getNotification(LOST_SIGNAL_ID));

        // Turning the GPS provider off changes the service text to activateGPS, and turning it on
        // again changes it back to searchingGPS.
        shadowOf(phone.locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Thread.sleep(300);
        assertEquals(phone.app.getString(R.string.activateGPS), serviceText());
        shadowOf(phone.locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Thread.sleep(300);
        assertEquals(phone.app.getString(R.string.searchingGPS), serviceText());
        phone.close();
    }

    @Test
    public void stopRecordingSavesTheBufferAndTheBannerStartsItAgain() throws Exception {
        phone.start().runService();
        phone.fix(48.0, 11.5);
        phone.fix(48.1, 11.5);

        // STOP_RECORDING writes the two buffered fixes to the cache file, stops the service and
        // marks it inactive. The next frame shows a banner.
        phone.command(Constants.STOP_RECORDING);
        assertEquals(2, Files.readAllLines(cache().toPath()).size());
        assertTrue(shadowOf(phone.service.get()).isStoppedBySelf());
        assertFalse(phone.launcher.isServiceActive());
        phone.frame();
        assertTrue(phone.shown.contains("Recording stopped"));

        Object gpsInfo = RunningApp.field(RunningApp.field(phone.launcher.game.g, "gui"), "gpsInfo");
        // The banner's start button starts the service again.
        phone.tap(gpsInfo, "start");
        assertEquals(Constants.START_SERVICE, phone.startedService().getAction());
        assertTrue(phone.launcher.isServiceActive());

        phone.runService(new Intent(Constants.START_SERVICE));
        phone.fix(48.2, 11.5);
        // STOP_SERVICE stops the service but writes nothing, so the fix at 48.2 is not added and
        // the cache keeps its two lines.
        phone.command(Constants.STOP_SERVICE);
        assertTrue(shadowOf(phone.service.get()).isStoppedBySelf());
        assertEquals("STOP_SERVICE saves nothing", 2, Files.readAllLines(cache().toPath()).size());
        phone.close();
    }
}
