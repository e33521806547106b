/*
 * Runs GPS recording as a foreground service with a persistent notification. GPSReceiver calls
 * locationChanged on each fix. That method broadcasts the fix on "gpsDataBroadcast" to the
 * activity and buffers it, and past 30 buffered positions it appends them to gps_locations.data,
 * which AndroidLauncher.loadGPSData replays. onStartCommand branches on the intent action: start,
 * update of mode and lost-fix action, stop recording, or stop. A watcher thread polls every 100
 * ms, keeps the notification in step with whether GPS is enabled and raises one alert when the fix
 * is lost. Both threads share currentNotificationState.
 */
package com.obdelin.gps;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.obdelin.gps.service.Constants;
import com.obdelin.gps.service.GPSPosition;
import com.obdelin.gps.service.GPSReceiver;
import com.obdelin.gps.service.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class ForegroundService extends Service implements GPSUpdateListener, Runnable
{

    GPSReceiver gpsReceiver;
    Notification.Builder builder;
    ArrayList<GPSPosition> gpsPositions;
    /**
     * saved is true after the previous fix triggered a flush. noGPSMessageSent limits the lost-fix
     * alert to one per loss and is cleared by the next fix.
     */
    boolean saved, noGPSMessageSent;
    boolean notificationCreated = false;
    /**
     * Volatile because stopService writes it while the watcher thread reads it.
     */
    private volatile boolean isRunning;
    private Thread watcher;
    /**
     * gpsMode is passed to GPSReceiver. gpsLostAction 0 shows a notification on fix loss, 1
     * vibrates, and any other value does nothing.
     */
    private int gpsMode, gpsLostAction;
    /**
     * Starts at 0, which matches none of the three states, so the first check always posts its
     * text.
     */
    private int currentNotificationState = 0;
    private final int stateActivateGPS = 1, stateSearchingGPS = 2, stateIsRecording = 3;

    public ForegroundService()
    {
        saved = false;
        isRunning = true;
        noGPSMessageSent = false;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        builder = new Notification.Builder(this);
        // The service is both the context and the listener that receives location callbacks.
        gpsReceiver = new GPSReceiver(this, this);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // No binding is provided
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A null intent arrives when the system restarts this sticky service, so it is handled as
        // a start.
        if (intent == null || intent.getAction().equals(Constants.START_SERVICE))
        {
            // Load previously saved preferences
            loadPrefs();
            // The notification and startForeground happen once per service instance, even on
            // repeated start commands.
            if (!notificationCreated)
            {
                createNotificationPanel();
            }
            notificationCreated = true;
            // If GPS cannot be started the service is stopped, and nothing below runs.
            if (!gpsReceiver.startGPSUntilSuccess(gpsMode))
            {
                stopService();
                return START_NOT_STICKY;
            }
            currentNotificationState = stateSearchingGPS;
            updateNotification("", getResources().getString(R.string.searchingGPS));
            // May replace the "searching" text at once with the "activate GPS" text when GPS is
            // off.
            checkIfGPSActivated();
            isRunning = true;
            // One watcher thread at a time: a repeated start command keeps the one that runs.
            if (watcher == null || !watcher.isAlive())
            {
                watcher = new Thread(this);
                watcher.start();
            }
        } else if (intent.getAction().startsWith(Constants.UPDATE_SERVICE))
        {
            // The old mode is kept so GPS is restarted only on a real mode change.
            int gpsModeOld = gpsMode;
            Bundle extra = intent.getExtras();
            // Missing extras default to 0, which is the notification alert for gpsLostAction.
            gpsMode = extra.getInt("mode", 0);
            gpsLostAction = extra.getInt("action", 0);
            savePrefs();
            if (gpsModeOld != gpsMode)
            {
                gpsReceiver.restartGPS(gpsMode);
            }
        } else if (intent.getAction().equals(Constants.STOP_RECORDING))
        {
            // Buffered positions are written to disk before stopping. The STOP_SERVICE branch
            // below does not call saveData.
            saveData();
            stopService();
        } else if (intent.getAction().equals(Constants.STOP_SERVICE))
        {
            stopService();
        }
        return START_STICKY;
    }

    /**
     * rec_prefs.data holds the mode on line one and the lost-fix action on line two. For example,
     * "2\n1" gives gpsMode 2 and gpsLostAction 1. If the file is missing, both fields keep their
     * current values; if the second line fails to parse, gpsMode is already updated.
     */
    private void loadPrefs()
    {
        try
        {
            File f = new File(getFilesDir(), "rec_prefs.data");
            if (f.exists())
            {
                FileInputStream in = new FileInputStream(f);
                InputStreamReader streamReader = new InputStreamReader(in);
                BufferedReader reader = new BufferedReader(streamReader);
                gpsMode = Integer.parseInt(reader.readLine());
                gpsLostAction = Integer.parseInt(reader.readLine());
                in.close();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites rec_prefs.data in the two-line format that loadPrefs reads.
     */
    private void savePrefs()
    {
        try
        {
            File f = new File(getFilesDir(), "rec_prefs.data");
            FileOutputStream stream = new FileOutputStream(f);
            OutputStreamWriter out = new OutputStreamWriter(stream);
            out.write("" + gpsMode);
            out.write("\n");
            out.write("" + gpsLostAction);
            out.close();
            System.out.println("TEST" + f.exists());
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns whether GPS is enabled and posts new text only when the state changes, so the 100 ms
     * watcher loop does not re-post on every tick.
     */
    private boolean checkIfGPSActivated()
    {
        if (gpsReceiver.isGPSEnabled())
        {
            if (currentNotificationState == stateActivateGPS)
            {
                currentNotificationState = stateSearchingGPS;
                updateNotification("", getResources().getString(R.string.searchingGPS));
            }
            return true;
        } else
        {
            // Gps is disabled
            if (currentNotificationState != stateActivateGPS)
            {
                currentNotificationState = stateActivateGPS;
                updateNotification("", getResources().getString(R.string.activateGPS));
            }
            return false;
        }
    }

    /**
     * Tapping the notification opens AndroidLauncher, and its action button sends STOP_RECORDING
     * to this service.
     */
    private void createNotificationPanel()
    {
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        Intent notificationIntent = new Intent(this, AndroidLauncher.class);
        notificationIntent.setAction(Constants.MAIN_ACTION);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);


        Intent stopIntent = new Intent(this, ForegroundService.class);
        stopIntent.setAction(Constants.STOP_RECORDING);
        PendingIntent stopPendingIntent = PendingIntent.getService(this, 0, stopIntent, 0);

        builder.setContentTitle(Constants.title)
                .setTicker("GPS")
                .setContentText("Loading...")
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .setColor(Color.argb(255, 110, 190, 255))
                .setShowWhen(false)
                .setPriority(Notification.PRIORITY_MAX); // deprecated in API 26, the channel importance is used there

        // From API 26 on, a notification needs a channel, and the channel's high importance
        // replaces the priority set above.
        if (Build.VERSION.SDK_INT >= 26)
        {
            builder.addAction(android.R.drawable.ic_notification_clear_all, "Stop Recording",
                    stopPendingIntent);
            String CHANNEL_ID = "gps_app";
            String CHANNEL_NAME = "GPS Tracker";
            int importance = NotificationManager.IMPORTANCE_HIGH; //Set the importance level

            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                    importance);

            builder.setChannelId(CHANNEL_ID);
            mNotificationManager.createNotificationChannel(notificationChannel);

        } else
        {
            builder.addAction(android.R.drawable.ic_notification_clear_all, "Stop",
                    stopPendingIntent);
        }

        // Promotes the service to the foreground using the same ID that updateNotification reuses.
        startForeground(Constants.NOTIFICATION_ID_FOREGROUND_SERVICE, builder.build());

    }

    /**
     * The "stop" broadcast makes the activity set serviceHasStopped. Clearing isRunning ends the
     * watcher loop within about one 100 ms sleep.
     */
    private void stopService()
    {
        isRunning = false;
        Intent i = new Intent();
        i.setAction("gpsDataBroadcast");
        i.putExtra("stop", true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
        gpsReceiver.stopGPS();
        stopForeground(true);
        stopSelf();
    }

    /**
     * Reusing the builder and ID replaces the foreground notification rather than adding another;
     * callers pass an empty title suffix.
     */
    private void updateNotification(String title, String text)
    {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);
        builder.setContentTitle(Constants.title + title);
        builder.setContentText(text);
        mNotificationManager.notify(Constants.NOTIFICATION_ID_FOREGROUND_SERVICE, builder.build());
    }

    @Override
    public void locationChanged()
    {

        // The buffer is created lazily, so saveData skips writing until the first fix has arrived.
        if (gpsPositions == null)
        {
            gpsPositions = new ArrayList<>();
        }
        if (noGPSMessageSent)
        {
            Util.removeNotification(this);
            noGPSMessageSent = false;
        }
        System.out.println(
                "SERVICE POS: " + gpsReceiver.getLatitude() + "/" + gpsReceiver.getLongitude());
        Intent i = new Intent();
        i.setAction("gpsDataBroadcast");
        i.putExtra("lat", gpsReceiver.getLatitude());
        i.putExtra("lon", gpsReceiver.getLongitude());
        // The broadcast goes out before this fix is buffered, so it carries the flush result of
        // the previous call. For example, the 31st buffered fix triggers a flush, and the next
        // fix's broadcast has saved true, which tells the activity to replay the file.
        i.putExtra("saved", saved);
        i.putExtra("stop", false);
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
        if (currentNotificationState != stateIsRecording)
        {
            currentNotificationState = stateIsRecording;
            updateNotification("", getResources().getString(R.string.isRecording));
        }
        gpsPositions.add(new GPSPosition(gpsReceiver.getLatitude(), gpsReceiver.getLongitude()));
        saved = false;
        // More than 30 means a flush at 31 buffered positions.
        if (gpsPositions.size() > 30)
        {
            saveData();
            saved = true;
        }
    }

    /**
     * Rebuilds the file from its existing lines and then appends the buffer. The buffer is cleared
     * only after the write succeeds, so a failed write keeps the positions for the next flush.
     */
    private void saveData()
    {
        if (gpsPositions != null)
        {
            try
            {
                StringBuilder builder = new StringBuilder();
                File f = new File(getCacheDir(), "gps_locations.data");
                if (f.exists())
                {
                    FileInputStream in = new FileInputStream(f);
                    InputStreamReader streamReader = new InputStreamReader(in);
                    BufferedReader reader = new BufferedReader(streamReader);
                    String line;
                    while ((line = reader.readLine()) != null)
                    {
                        builder.append(line);
                        builder.append("\n");
                    }
                    in.close();
                }
                FileOutputStream stream = new FileOutputStream(f);
                OutputStreamWriter out = new OutputStreamWriter(stream);
                out.write(builder.toString());
                for (int i = 0; i < gpsPositions.size(); i++)
                {
                    out.write(gpsPositions.get(i).toString());
                    out.write("\n");
                }
                out.close();
                System.out.println("SERVICE SAVE DATA!");
                gpsPositions.clear();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    private boolean hasGpsFix()
    {
        // Counts as a fix while the time since the last location update is under GPSReceiver's
        // timeout.
        return gpsReceiver.getDurationSinceLastLocationUpdate() < gpsReceiver.getTimeUntilGPSTimeout();
    }

    @Override
    public void statusChanged()
    {

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Watcher loop started by onStartCommand; it runs until stopService clears isRunning.
     */
    @Override
    public void run()
    {
        while (isRunning)
        {
            if (checkIfGPSActivated())
            {
                // Acts only while GPS is enabled, the fix is missing and no alert has yet been
                // raised for this loss.
                if (!hasGpsFix() && !noGPSMessageSent)
                {
                    // No alert is raised until gpsReceiver.firstGPSFix() returns true.
                    if (gpsReceiver.firstGPSFix())
                    {
                        updateNotification("", getResources().getString(R.string.searchingGPS));
                        currentNotificationState = stateSearchingGPS;
                        noGPSMessageSent = true;
                        if (gpsLostAction == 0)
                        {
                            Util.showNotification(this);
                        } else if (gpsLostAction == 1)
                        {
                            Util.vibrate(this);
                        }
                    }
                }
            }
            try
            {
                Thread.sleep(100);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
