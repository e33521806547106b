/*
 * Static helpers that vibrate the device and post or cancel a single no-GPS notification.
 */
package com.obdelin.gps.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Vibrator;

import com.obdelin.gps.R;

public class Util {
    /**
     * Looked up on first use and then shared by every later call.
     */
    private static Vibrator v;
    public static void vibrate(Context c) {
        try {
            if (v == null)
                v = (Vibrator) c.getSystemService(Context.VIBRATOR_SERVICE);
            if (v.hasVibrator()) {
                // Android patterns alternate off and on times, starting with an off delay: start
                // now, buzz 600 ms, pause 800 ms, for three buzzes in all; repeat index -1 plays
                // the pattern once.
                long[] mVibratePattern = new long[]{0, 600, 800, 600, 800, 600};
                v.vibrate(mVibratePattern, -1);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * A fixed id, so a repeated showNotification replaces the earlier notification and
     * removeNotification cancels it.
     */
    private static int mNotificationId=3454;
    public static void showNotification(Context c)
    {
        // Uses the no-GPS icon and text with the default sound and vibration; on API 26 and later
        // it is posted under channel id "gps_app".
        Notification.Builder mBuilder =
                new Notification.Builder(c)
                        .setSmallIcon(R.drawable.nogps)
                        .setContentTitle(c.getResources().getString(R.string.app_name))
                        .setContentText(c.getResources().getString(R.string.noGPS))
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

// Gets an instance of the NotificationManager service
        if (Build.VERSION.SDK_INT >= 26)
            mBuilder.setChannelId("gps_app");
        NotificationManager mNotifyMgr =
                (NotificationManager)c.getSystemService(Context.NOTIFICATION_SERVICE);
// Builds the notification and issues it.
        mNotifyMgr.notify(mNotificationId, mBuilder.build());
    }
    public static void removeNotification(Context c)
    {
        NotificationManager mNotifyMgr =
                (NotificationManager)c.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.cancel(mNotificationId);
    }
}
