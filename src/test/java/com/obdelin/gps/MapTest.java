/*
 * Checks the tile world end to end on a started app. registerTile marks cells on three levels,
 * which land in appdata/tiles files and general.data. Frames, pauses and restarts save and reload
 * them, and drawing is checked through a SpriteBatch subclass that records every textured draw.
 * Touches, a mouse scroll and the GUI buttons move and zoom the MapPosition. The checks read the
 * map position as x = (lon + 180) / 360 and y = (90 − lat) / 180, so (11.5755, 48.1374) is
 * (0.5321541, 0.23257).
 */
package com.obdelin.gps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.obdelin.gps.game.Debugger;
import com.obdelin.gps.game.Game;
import com.obdelin.gps.gui.Button;
import com.obdelin.gps.tiles.MapPosition;
import com.obdelin.gps.tiles.TileWorld;
import com.obdelin.gps.tiles.tilerenderer.ModelLoader;
import com.obdelin.gps.tiles.tilerenderer.TileRenderer2D;
import com.obdelin.gps.tiles.tilerenderer.TileRenderer3D;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The map: tiles on three levels, saving and loading them, drawing and navigating the map. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

    private final RunningApp phone = new RunningApp();

    /**
     * Reads a file by its path below appdata/ in the app's files directory.
     */
    private byte[] saved(String file) throws Exception {
        return Files.readAllBytes(new File(phone.app.getFilesDir(), "appdata/" + file).toPath());
    }

    @Test
    public void aFixMarksItsCellOnAllThreeLevelsOnce() throws Exception {
        // Three fixes end with a counter of 2, so one of them falls in a cell already marked. Each
        // of the three level files must hold exactly the bytes given.
        TileWorld world = phone.start().launcher.game.g.tileWorld;
        world.registerTile(11.5755, 48.1374);
        world.registerTile(11.5755, 48.1370);
        world.registerTile(11.5775, 48.1374);
        phone.pause();

        assertEquals(2, phone.launcher.game.g.data.getTilesCounter());
        assertArrayEquals(new byte[]{0x02, 0x20, 0, 119}, saved("tiles/0_0.data"));
        assertArrayEquals(new byte[]{14, 113}, saved("tiles/0_0/34_7.data"));
        assertArrayEquals(new byte[]{(byte) 237, 19, (byte) 238, 19}, saved("tiles/0_0/34_7/544_119.data"));
        phone.close();
    }

    @Test
    public void progressIsSavedWhileDrawingAndOnPauseAndLoadedAtTheNextStart() throws Exception {
        Game game = phone.start().launcher.game.g;
        game.tileWorld.registerTile(11.5755, 48.1374);
        // Zoomlevel starts with lastSaveTime 0, so the first frame after a fix is more than
        // SAVE_INTERVAL past it and writes the new tile.
        phone.frame();
        assertEquals(4, saved("tiles/0_0.data").length);
        game.tileWorld.registerTile(11.5755, 48.5);
        phone.frame();
        // The second fix comes well within 5000 ms of that save, so the frame leaves the file at 4
        // bytes. The pause saves at once and the file grows to 8.
        assertEquals("saved at most every few seconds", 4, saved("tiles/0_0.data").length);
        assertEquals(2, TileRenderer2D.getVisibleTiles());
        game.data.gps_mode = 2;
        phone.pause();
        assertEquals(8, saved("tiles/0_0.data").length);
        assertEquals(64, saved("general.data").length);
        phone.close();

        // A second app on the same files must load both tiles, the last position (48.5) and the
        // changed gps_mode.
        RunningApp next = new RunningApp().start();
        game = next.launcher.game.g;
        assertEquals(2, game.data.getTilesCounter());
        assertEquals(11.5755, game.tileWorld.currentGpsPosX, 1e-6);
        assertEquals(48.5, game.tileWorld.currentGpsPosY, 1e-6);
        assertEquals(2, game.data.gps_mode);
        assertEquals(2, TileRenderer2D.getVisibleTiles());
        next.close();
    }

    /** A batch that keeps what is drawn: the texture, the corner of its part, the alpha. */
    private static class SeenBatch extends SpriteBatch {
        final List<Object[]> draws = new ArrayList<>();

        @Override
        public void draw(Texture texture, float x, float y, float originX, float originY, float width, float height,
                         float scaleX, float scaleY, float rotation, int srcX, int srcY, int srcWidth, int srcHeight,
                         boolean flipX, boolean flipY) {
            draws.add(new Object[]{texture, srcX, srcY, getColor().a});
            super.draw(texture, x, y, originX, originY, width, height, scaleX, scaleY, rotation, srcX, srcY,
                    srcWidth, srcHeight, flipX, flipY);
        }

        int count(Texture texture) {
            return (int) draws.stream().filter(d -> d[0] == texture).count();
        }

        /**
         * Counts draws of one cell of a texture region, the cell given as an offset from the
         * region's corner.
         */
        int count(TextureRegion region, int x, int y) {
            return (int) draws.stream().filter(d -> d[0] == region.getTexture()
                    && (int) d[1] == region.getRegionX() + x && (int) d[2] == region.getRegionY() + y).count();
        }

        float alpha(Texture texture) {
            // Gives 0 when the texture was not drawn at all.
            return draws.stream().filter(d -> d[0] == texture).map(d -> (Float) d[3]).findFirst().orElse(0f);
        }
    }

    /**
     * Draws the tiles, the map layer and the UI in one begin/end at the given visible map height.
     */
    private SeenBatch draw(TileWorld world, double visibleMapH) {
        world.getMapPosition().setVisibleMapH(visibleMapH);
        SeenBatch batch = new SeenBatch();
        batch.begin();
        world.render(batch);
        world.renderMap(batch);
        world.renderUI(batch);
        batch.end();
        return batch;
    }

    @Test
    public void theMapDrawsTheVisibleTilesOfItsZoomBandTheFadingWorldAndTheFix() throws Exception {
        Main main = phone.start().launcher.game;
        TileWorld world = main.g.tileWorld;
        SeenBatch before = draw(world, 1);
        assertEquals("no marker before a fix", 0, before.count(main.r.icons, 0, 0));
        assertEquals(1f, before.alpha(main.r.world), 0);
        // In landscape the map still fills the height, so latitude 90 stays at pixel 0. The
        // surface is then turned back to portrait.
        phone.gl.surface(1920, 1080);
        assertEquals("turned, the map still fills the height", 0, world.getMapPosition().getPixelPositionY(90.0), 1e-3);
        phone.gl.surface(1080, 1920);

        world.registerTile(-74.0, 40.7);
        world.registerTile(11.5755, 48.5);
        world.registerTile(11.5755, 48.1374);
        world.registerTile(11.5775, 48.1374);
        SeenBatch whole = draw(world, 1);
        assertEquals(1, world.getZoomLevel());
        assertEquals("only the tiles on screen", 2, TileRenderer2D.getVisibleTiles());
        assertEquals(1, whole.count(main.r.icons, 0, 0));
        // The world picture fades as the visible height shrinks: alpha 1 at height 1, 0.5 at 3/64
        // (0.046875), and not drawn at all by 1/32 (0.03125).
        assertEquals(0.5f, draw(world, 3 / 64.).alpha(main.r.world), 1e-6);
        assertEquals(0, draw(world, 1 / 32.).count(main.r.world));

        // One row per case: a visible height, the zoom band it must select, the tile texture that
        // band draws and how many tiles are on screen. The view centres on the Munich fix, and
        // band 4 uses three different textures as the height goes from 0.001 to 0.00005.
        double[] heights = {0.1, 0.03, 0.001, 0.0003, 0.00005};
        int[] bands = {2, 3, 4, 4, 4};
        int[] textures = {0, 0, 1, 2, 3};
        int[] visible = {2, 2, 2, 2, 2};
        for (int i = 0; i < heights.length; i++) {
            world.getMapPosition().setVisibleMapH(heights[i]);
            world.getMapPosition().setMapPosX(0.53215);
            world.getMapPosition().setMapPosY(0.23257);
            SeenBatch batch = draw(world, heights[i]);
            assertEquals(bands[i], world.getZoomLevel());
            assertEquals(visible[i], batch.count(main.r.tiles[textures[i]]));
            assertEquals(visible[i], TileRenderer2D.getVisibleTiles());
        }
        // The trail cell of the colors region appears at height 0.0005 but not at 0.001.
        assertTrue("the trail", draw(world, 0.0005).count(main.r.colors, 12, 30) > 0);
        assertEquals(0, draw(world, 0.001).count(main.r.colors, 12, 30));

        // 6,000 four-byte records with byte 1 = i % 200 and byte 3 = i / 200, so every record
        // differs: i = 201 gives 1 and 1, and i = 5999 gives 199 and 29. Importing them must drop
        // the whole-map view to zoom level 0.
        byte[] zoom0 = new byte[4 * 6000];
        for (int i = 0; i < 6000; i++) {
            zoom0[4 * i + 1] = (byte) (i % 200);
            zoom0[4 * i + 3] = (byte) (i / 200);
        }
        world.worldData.importDataChunk("data", zoom0);
        draw(world, 1);
        assertEquals(0, world.getZoomLevel());
        phone.close();
    }

    @Test
    public void oneFingerDragsTheMapWhichGlidesOnAndNeverLeavesIt() throws Exception {
        MapPosition map = phone.start().launcher.game.g.tileWorld.getMapPosition();
        double x = map.getMapPosX();
        // At the start view, a 100 px drag to the left moves mapPosX right by 100/3840.
        phone.touch(MotionEvent.ACTION_DOWN, 540, 960);
        phone.touch(MotionEvent.ACTION_MOVE, 440, 960);
        assertEquals(x + 100 / 3840., map.getMapPosX(), 1e-9);
        double dragged = map.getMapPosX();
        // The 20 ms pause before lifting gives the drag a speed, and the map glides on after the
        // finger is up.
        Thread.sleep(20);
        phone.touch(MotionEvent.ACTION_UP, 440, 960);
        assertTrue("glides on", map.getMapPosX() > dragged);

        // Three drags of 1,060 px push the map to its edge, where x stops at 1 − visibleMapW/4 and
        // y stays at 0.5.
        for (int i = 0; i < 3; i++) {
            phone.touch(MotionEvent.ACTION_DOWN, 1070, 960);
            phone.touch(MotionEvent.ACTION_MOVE, 10, 0);
            phone.touch(MotionEvent.ACTION_UP, 10, 0);
        }
        assertEquals(1 - map.getVisibleMapW() / 4, map.getMapPosX(), 1e-9);
        assertEquals(0.5, map.getMapPosY(), 1e-9);
        phone.close();
    }

    @Test
    public void twoFingersZoomTowardTheirMiddleAndSoDoButtonsAndScrolling() throws Exception {
        Main main = phone.start().launcher.game;
        MapPosition map = main.g.tileWorld.getMapPosition();
        for (String button : new String[]{"zoomIn", "zoomOut"}) {
            Button b = (Button) RunningApp.field(main.g.gui, button);
            double h = map.getVisibleMapH();
            // A zoom button zooms while held: two frames with it down change the height, and a
            // frame after release leaves it as it is.
            phone.touch(MotionEvent.ACTION_DOWN, b.x + b.w / 2, b.y + b.h / 2);
            phone.frame();
            phone.frame();
            assertEquals(button, button.equals("zoomIn"), map.getVisibleMapH() < h);
            phone.touch(MotionEvent.ACTION_UP, b.x + b.w / 2, b.y + b.h / 2);
            h = map.getVisibleMapH();
            phone.frame();
            assertEquals("only while held", h, map.getVisibleMapH(), 0);
        }

        double h = map.getVisibleMapH();
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.toolType = MotionEvent.TOOL_TYPE_MOUSE;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(MotionEvent.AXIS_VSCROLL, 1);
        long now = SystemClock.uptimeMillis();
        // One mouse wheel notch reaches Main.scrolled, which hands (int) amountY to the game, and
        // must divide the visible height by 1.05.
        phone.view().dispatchGenericMotionEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_SCROLL, 1,
                new MotionEvent.PointerProperties[]{properties}, new MotionEvent.PointerCoords[]{coords},
                0, 0, 1, 1, 0, 0, InputDevice.SOURCE_MOUSE, 0));
        phone.frame();
        assertEquals(h / 1.05, map.getVisibleMapH(), 1e-6);

        map.setVisibleMapH(0.5);
        // A pinch: both fingers move 20 px apart per step for five steps, from (740,560)/(940,760)
        // to (640,460)/(1040,860). Their middle (840,660) lies right of and above the centre
        // (540,960) of a 1080×1920 screen, so the zoom moves x above 0.5 and y below 0.5.
        phone.touch(MotionEvent.ACTION_DOWN, 740, 560);
        phone.touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 740, 560, 940, 760);
        for (int i = 1; i <= 5; i++) phone.touch(MotionEvent.ACTION_MOVE, 740 - 20 * i, 560 - 20 * i, 940 + 20 * i, 760 + 20 * i);
        phone.touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 640, 460, 1040, 860);
        phone.touch(MotionEvent.ACTION_UP, 640, 460);
        assertTrue(map.getVisibleMapH() < 0.5);
        assertTrue("toward the fingers", map.getMapPosX() > 0.5 && map.getMapPosY() < 0.5);

        phone.close();
    }

    /**
     * 150 frames, enough for the zoom flight to finish.
     */
    private void animate() {
        for (int i = 0; i < 150; i++) phone.frame();
    }

    @Test
    public void theGpsButtonFliesToTheFixAndBackOut() throws Exception {
        Main main = phone.start().launcher.game;
        MapPosition map = main.g.tileWorld.getMapPosition();
        Object button = main.g.gui;
        map.setVisibleMapH(0.1);
        phone.tap(button, "zoomGPS");
        animate();
        // With no fix, the GPS button shows the whole map.
        assertTrue("no fix: the whole map", map.getVisibleMapH() > 0.99);

        main.g.tileWorld.registerTile(11.5755, 48.1374);
        phone.tap(button, "zoomGPS");
        animate();
        // With a fix it flies to height 1/16384, centred on the fix: (11.5755 + 180) / 360 =
        // 0.5321541 and (90 − 48.1374) / 180 = 0.23257.
        assertEquals(1 / 16384., map.getVisibleMapH(), 1e-7);
        assertEquals(0.5321541, map.getMapPosX(), 1e-6);
        assertEquals(0.2325700, map.getMapPosY(), 1e-6);

        // A second tap flies back out to the whole map, keeping the fix's longitude and centring y
        // at 0.5.
        phone.tap(button, "zoomGPS");
        animate();
        assertTrue(map.getVisibleMapH() > 0.99);
        assertEquals("over the fix's longitude", 0.5321541, map.getMapPosX(), 0.01);
        assertEquals(0.5, map.getMapPosY(), 0.01);
        phone.close();
    }

    @Test
    public void holdingTheInfoButtonSwitchesTheDebugOverlay() throws Exception {
        Main main = phone.start().launcher.game;
        Button info = (Button) RunningApp.field(main.g.gui, "info");
        for (boolean on : new boolean[]{true, false}) {
            // Holding the info button for 32 frames 50 ms apart, about 1.6 s, flips Debugger.show,
            // first on and then off. The debug text appears only while it is on, and the long
            // press opens no info dialog.
            phone.touch(MotionEvent.ACTION_DOWN, info.x + 10, info.y + 10);
            for (int i = 0; i < 32; i++) {
                Thread.sleep(50);
                phone.frame();
            }
            phone.touch(MotionEvent.ACTION_UP, info.x + 10, info.y + 10);
            assertEquals(on, Debugger.show);
            assertEquals(on, phone.shown.contains("ZoomLevel: 1"));
            assertFalse(main.g.dialogs.infoDialog.isOpen());
        }
        phone.close();
    }

    @Test
    public void theTileRenderer3DDrawsItsGridOfObjTiles() throws Exception {
        Main main = phone.start().launcher.game;
        TileRenderer3D renderer = new TileRenderer3D(main);
        int draws = phone.gl.draws;
        // Rendering the 3D tile grid must add draw calls to the GL counter.
        renderer.render();
        assertTrue(phone.gl.draws > draws);
        renderer.dispose();

        // createRect(2) is a flat 2×2 square: 4 vertices, 6 indices for its two triangles, and no
        // height.
        Model square = ModelLoader.createRect(2, new Material());
        assertEquals(4, square.meshes.first().getNumVertices());
        assertEquals(6, square.meshes.first().getNumIndices());
        BoundingBox box = square.calculateBoundingBox(new BoundingBox());
        assertEquals(2, box.getWidth(), 1e-6);
        assertEquals(0, box.getHeight(), 1e-6);
        assertEquals(2, box.getDepth(), 1e-6);
        phone.close();
    }
}
