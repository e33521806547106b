package com.obdelin.gps;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.obdelin.gps.service.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as the phone would, with the GPU stand-in for the GL thread, and feeds two GPS
 * fixes through the recording service into the tile world.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void fixesFromTheServiceBecomeTiles() throws Exception {
        RunningApp phone = new RunningApp().start();
        Intent start = phone.startedService();
        // Starting the app must itself ask for the recording service.
        assertEquals(Constants.START_SERVICE, start.getAction());
        phone.runService(start);

        // These two latitudes are 0.0026 degrees apart and fall in different cells, so two tiles
        // are expected.
        phone.fix(48.1374, 11.5755);
        phone.fix(48.1400, 11.5755);
        phone.frame();

        assertEquals(2, phone.launcher.game.g.data.getTilesCounter());
        phone.close();
    }
}
