/*
 * Checks the level badge and XP bar text against tile counts: first a saved counter read at
 * startup, then counts passed straight to calculateLevel, each matched among texts drawn in the
 * next frame.
 */
package com.obdelin.gps.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obdelin.gps.RunningApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Levels and XP from the tile counter, as the badge and the XP bar show them. */
@RunWith(RobolectricTestRunner.class)
public class LevelsTest {

    @Test
    public void theLevelAndXpFollowTheTileCounter() throws Exception {
        RunningApp phone = new RunningApp();
        phone.saveTiles(450);
        Game game = phone.start().main.g;
        assertEquals("a short save restores the counter alone", -1000, game.tileWorld.currentGpsPosX, 0);
        assertTrue(phone.shown.contains("3"));
        assertTrue(phone.shown.contains("150/400"));

        // 542999 is one tile short of 543000, which shows level 100 with an empty bar.
        long[] tiles = {99, 2500, 542999, 543000, 553500};
        String[][] shown = {{"1", "99/100"}, {"6", "0/1100"}, {"99", "10399/10400"},
                {"100", "0/10500"}, {"101", "0/10600"}};
        for (int i = 0; i < tiles.length; i++) {
            game.gui.calculateLevel(tiles[i]);
            // frame clears shown before rendering, so only texts from this count's frame are
            // matched.
            phone.frame();
            assertTrue(tiles[i] + " tiles", phone.shown.contains(shown[i][0]));
            assertTrue(tiles[i] + " tiles", phone.shown.contains(shown[i][1]));
        }
        phone.close();
    }
}
