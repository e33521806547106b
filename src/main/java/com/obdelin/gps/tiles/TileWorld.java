/*
 * Holds the map view state and turns touch input, GPS fixes and per-frame updates into camera
 * changes, then draws the world background, the tiles and the position marker. registerTile stores
 * each live fix, passes it to WorldData and can start a CameraAnimation toward it in normalized
 * map coordinates, where both axes run 0..1. The touch callbacks track pointers in parallel
 * arrays: one active pointer pans the map and two pinch-zoom it. update later applies the decaying
 * pan and zoom momentum once no finger is down. render picks a tile zoom level and draw scale from
 * the visible map height.
 */
package com.obdelin.gps.tiles;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.obdelin.gps.Main;
import com.obdelin.gps.extra.Save;
import com.obdelin.gps.gui.Util;
import com.obdelin.gps.tiles.tilerenderer.CameraAnimation;
import com.obdelin.gps.tiles.tilerenderer.TileRenderer2D;

public class TileWorld {

    /**
     * Sentinel outside every valid longitude and latitude; moveMapToGPSPosition compares only the
     * X coordinate against it to tell whether a fix has arrived.
     */
    private static final double NO_GPS_FIX = -1000;

    public double currentGpsPosX = NO_GPS_FIX, currentGpsPosY = NO_GPS_FIX;
    private long lastGPSTimeFix = 0;
    private boolean GPSFoundSinceAppStart = false;

    /**
     * Indexed by pointer id and sized 20 in initInput, so a pointer id of 20 or more throws
     * ArrayIndexOutOfBoundsException.
     */
    private int[] lastX, lastY;
    private boolean[] drag;
    /**
     * Multiplies the visible map height on each update while no finger is down; 1 means no zoom
     * momentum.
     */
    private float zoomSpeed = 1;
    /**
     * Pixel offset of the pinch midpoint from the screen centre.
     */
    private double deltaZoomPointX, deltaZoomPointY;

    private float dragSpeedX, dragSpeedY;

    private int z;
    private float scale;

    private double distanceOld = 0;

    private Main m;
    public WorldData worldData;
    private MapPosition mapPosition;
    private CameraAnimation cameraAnimation;

    private boolean zoomToGPSPosition = false;
    private boolean autoMove = false;
    private boolean autoMoveZoom = false;

    public TileWorld(Main m, int screen_w, int screen_h){
        this.m = m;
        worldData = new WorldData(m);
        mapPosition = new MapPosition(screen_w, screen_h);
        cameraAnimation = new CameraAnimation(mapPosition);
        TileRenderer2D.init(m, mapPosition);
        initInput();
    }

    public long getTimeSinceLastGPSFix(){
        return System.currentTimeMillis() - lastGPSTimeFix;
    }

    public void renderMap(SpriteBatch b){
        // Screen rectangle spanning PositionMin to PositionMax, so the background image stretches
        // over the whole world.
        float mX = mapPosition.getPixelPositionX(TilePosition.PositionMin);
        float mY = mapPosition.getPixelPositionY(TilePosition.PositionMin);
        float mW = mapPosition.getPixelPositionX(TilePosition.PositionMax) - mX;
        float mH = mapPosition.getPixelPositionY(TilePosition.PositionMax) - mY;

        float alpha = 1f;

        final double maxMapZoom = 1 / 32.;
        final double maxMapZoomAlpha = 2 * maxMapZoom;

        // The background is drawn only above 1/32 visible height and fades in between 1/32 and
        // 1/16, e.g. height 0.046875 gives alpha (0.046875 - 0.03125) * 32 = 0.5.
        if(mapPosition.getVisibleMapH() > maxMapZoom) {

            if(mapPosition.getVisibleMapH() < maxMapZoomAlpha)
                alpha = (float)((mapPosition.getVisibleMapH() - maxMapZoom) * (1 / maxMapZoom));

            // The previous alpha is put back after drawing so later draws on the same batch are
            // not faded.
            Color color = b.getColor();
            float oldAlpha = color.a;
            color.a = alpha;
            b.setColor(color);
            Util.drawImage(m.r.world, b, mX, mY, mW, mH, 0, 0, 4000, 2000, 0, 1);
            color.a = oldAlpha;
            b.setColor(color);
        }
    }

    private float scaleFactor(){
        return (float)mapPosition.getVisibleMapH();
    }

    public void render(SpriteBatch b){
        TileRenderer2D.startRendering(b);
        TileRenderer2D.setTextureIndex(0);
        // Level 0 needs both a far view and at least 6000 registered tiles; otherwise a far view
        // falls into the level 1/2 branch. The scale is capped, e.g. height 1.0 gives 1.6, clamped
        // to 1.5.
        if(mapPosition.getVisibleMapH() > 0.8 && worldData.getTilesAmountZoom0() >= 6000) {
            //zoom 0
            z = 0;

            scale = 1.6f * scaleFactor();
            if(scale > 1.5f) scale = 1.5f;
            TileRenderer2D.setScale(z, scale);
            worldData.drawVisibleTiles(mapPosition, 0, true);

        } else if(mapPosition.getVisibleMapH() > 0.06) {
            //zoom 1 und 2
            boolean extraZoomIn = mapPosition.getVisibleMapH() < 0.21;
            z = extraZoomIn ? 2 : 1;

            scale = 31.5f * scaleFactor();
            TileRenderer2D.setScale(z, scale);

            worldData.drawVisibleTiles(mapPosition, 1, extraZoomIn);
        } else {
            //zoom 3 und 4
            boolean extraZoomIn = mapPosition.getVisibleMapH() < 0.012;
            z = (extraZoomIn) ? 4 : 3;
            // Each level has a floor, e.g. z 3 at height 0.05 gives 572 * 0.047 = 26.884, and z 4
            // at height 0.002 gives 0.78, raised to 1.02.
            if(z == 3) scale = 572f * (scaleFactor() - 0.003f);
            else  scale = 390f * scaleFactor();
            if(z == 3 && scale < 3f) scale = 3f;
            if(z == 4 && scale < 1.02f) scale = 1.02f;
            TileRenderer2D.setScale(z, scale);
            if(mapPosition.getVisibleMapH() > 0.0025) TileRenderer2D.setTextureIndex(0);
            else if(mapPosition.getVisibleMapH() > 0.0005) TileRenderer2D.setTextureIndex(1);
            else if(mapPosition.getVisibleMapH() > 0.0001) TileRenderer2D.setTextureIndex(2);
            else TileRenderer2D.setTextureIndex(3);
            worldData.drawVisibleTiles(mapPosition, 2, extraZoomIn);
        }
    }

    public void renderUI(SpriteBatch b){
        PositionHistory.draw(b, m, mapPosition);

        // The marker appears only once a live fix has arrived during this run.
        if(GPSFoundSinceAppStart) {
            float minS = m.getHeight() * 4 / 100;
            // The size grows as the view zooms in, with a floor of 4% of screen height, e.g.
            // height 1000 and visible height 0.0001 give (1000/15000) * 1000 = 66.7.
            float mS = (float)((m.getHeight() / 15000.) * (0.1 / scaleFactor()));
            if (mS < minS) mS = minS;
            float mX = mapPosition.getPixelPositionX(currentGpsPosX);
            float mY = mapPosition.getPixelPositionY(currentGpsPosY);
            // Offset by half its size on x and its full size on y, so the GPS point sits at the
            // middle of one horizontal edge.
            Util.drawImage(m.r.icons, b, mX - mS / 2, mY - mS, mS, mS, 0, 0, 256, 256, 0f, 1f);
        }
    }

    public void update(long deltaTime){
        // The pan speed decays by 1/1.2 per call, independent of deltaTime.
        dragSpeedX /= 1.2f;
        dragSpeedY /= 1.2f;

        // zoomSpeed eases back to 1: above 1 the excess shrinks by a factor of 1.5 per call (1.3,
        // 1.2, 1.133); below 1 a quarter of the gap closes (0.6, 0.7, 0.775); within 0.001 it
        // snaps to 1.
        if(zoomSpeed > 1.f) {
            zoomSpeed = ((zoomSpeed - 1) / 1.5f) + 1;
            if(zoomSpeed < 1.001f) zoomSpeed = 1;
        } else {
            zoomSpeed += (1 - zoomSpeed) / 4;
            if(zoomSpeed > 0.999f) zoomSpeed = 1;
        }

        if(cameraAnimation.isActive()) cameraAnimation.tick();

        // Momentum applies only with no pointer down, so it never fights a live gesture; the
        // motion is scaled by deltaTime / 17.
        if(getPointerCount() == 0) {
            mapPosition.moveMap(dragSpeedX * deltaTime / 17f, dragSpeedY * deltaTime / 17);
            mapPosition.setVisibleMapH(mapPosition.getVisibleMapH() * zoomSpeed);
        }
    }

    public void importData(String filename){
        System.out.println("IMPORTING DATA...");
        // Each row holds longitude and latitude; registerTileAfterwards counts tiles without
        // changing the current position or the history.
        double[][] tileCoords = Save.getCoords(filename);
        System.out.println("IMPORTING DATA... (1/2) DONE");
        for(int i = 0; i < tileCoords.length; i++) registerTileAfterwards(tileCoords[i][0], tileCoords[i][1]);
        System.out.println("IMPORTING DATA... (2/2) DONE");
    }

    public void importData2(String filename){

        System.out.println("IMPORTING DATA...");
        double[][] tileCoords = Save.getCoords(filename);
        System.out.println("IMPORTING DATA... (1/2) DONE");
        // Rows before index 62000 are skipped, so a shorter file registers nothing.
        for(int i = 62000; i < tileCoords.length; i++) registerTileAfterwards(tileCoords[i][0], tileCoords[i][1]);
        System.out.println("IMPORTING DATA... (2/2) DONE");

    }

    public void registerTile(double longitude, double latitude){
        GPSFoundSinceAppStart = true;

        currentGpsPosX = longitude;
        currentGpsPosY = latitude;
        m.g.data.updateLastGPSPos(longitude, latitude);

        lastGPSTimeFix = System.currentTimeMillis();

        worldData.registerTile(longitude, latitude);

        // Longitude -180..180 maps to 0..1 and latitude 90..-90 maps to 0..1, e.g. (0, 45) gives
        // (0.5, 0.25).
        double xP = (currentGpsPosX + 180) / 360.;
        double yP = (90 - currentGpsPosY) / 180.;

        // The camera follows only when moveMapToGPSPosition enabled autoMove; autoMoveZoom also
        // zooms to a visible height of 1/16384.
        if(autoMove) {
            if (autoMoveZoom) cameraAnimation.startAnimation(xP, yP, 1 / 16384.);
            else cameraAnimation.startAnimation(xP, yP);
        }

        PositionHistory.addPosition(longitude, latitude);
    }

    public void registerTileAfterwards(double longitude, double latitude){
        worldData.registerTile(longitude, latitude);
    }

    private void initInput(){
        lastX = new int[20];
        lastY = new int[20];
        drag = new boolean[20];
    }

    public void touchDown(int x, int y, int pointer){
        lastX[pointer] = x;
        lastY[pointer] = y;
        drag[pointer] = true;
    }

    public void touchUp(int x, int y, int pointer){
        lastX[pointer] = x;
        lastY[pointer] = y;
        drag[pointer] = false;

        // Reset so the next pinch starts from its own finger distance instead of jumping.
        distanceOld = 0;
    }

    public void stopAutoMove(){
        autoMove = false;
    }

    public void stopAutoMoveZoom(){
        autoMoveZoom = false;
    }

    public void touchDragged(int x, int y, int pointer){
        int deltaX, deltaY;
        // Delta is last minus current, so moving a finger right gives a negative deltaX; the
        // integer halving truncates, e.g. 3 becomes 1.
        deltaX = lastX[pointer] - x;
        deltaY = lastY[pointer] - y;

        // Any drag cancels GPS following.
        stopAutoMove();

        if(getPointerCount() == 1) {
            mapPosition.moveMap(deltaX, deltaY);
            dragSpeedX += deltaX / 2;
            dragSpeedY += deltaY / 2;
            cameraAnimation.stopAnimation();
        }

        if(getPointerCount() == 2){
            //we take the other finger
            int lastX0 = getTheOtherValue(lastX, drag, pointer);
            int lastY0 = getTheOtherValue(lastY, drag, pointer);

            //we zoom in direction of the fingers
            double zoomPointX = Math.abs((x + lastX0) / 2);
            double zoomPointY = Math.abs((y + lastY0) / 2);
            deltaZoomPointX = (zoomPointX - Gdx.graphics.getWidth() / 2);
            deltaZoomPointY = (zoomPointY - Gdx.graphics.getHeight() / 2);

            //distance between them and take scale of them
            double distanceNew = Math.abs(Math.sqrt(Math.pow(lastX0 - x, 2) + Math.pow(lastY0 - y, 2)));

            // The first move of a pinch gives a ratio of 1, so there is no jump.
            if(distanceOld == 0) distanceOld = distanceNew;

            final double zoomOld = mapPosition.getVisibleMapH();

            if(distanceNew != 0) {
                // Spreading the fingers from 100 to 125 px multiplies the visible height by 0.8
                // (zoom in); the same ratio feeds zoomSpeed for momentum after release.
                mapPosition.setVisibleMapH(mapPosition.getVisibleMapH() * distanceOld / distanceNew);

                zoomSpeed *= (distanceOld / distanceNew);

                // With ratio 0.8 this is 1/0.8 - 1 = 0.25; the centre shifts toward the pinch
                // midpoint by that fraction so the pinched point stays roughly in place.
                final double deltaMapZoom = (zoomOld / mapPosition.getVisibleMapH() - 1);
                mapPosition.setMapPosX(mapPosition.getMapPosX() + mapPosition.getVisibleMapW() * deltaZoomPointX / Gdx.graphics.getWidth() * deltaMapZoom);
                mapPosition.setMapPosY(mapPosition.getMapPosY() + mapPosition.getVisibleMapH() * deltaZoomPointY / Gdx.graphics.getWidth() * deltaMapZoom);
            }

            distanceOld = distanceNew;
            cameraAnimation.stopAnimation();
        }

        // Stored only after the deltas above were computed from the old values.
        lastX[pointer] = x;
        lastY[pointer] = y;
    }

    private int getPointerCount(){
        int c = 0;
        for(boolean b:drag) if(b) c++;
        return c;
    }

    private int getTheOtherValue(int[] v, boolean[] d, int notIndex){
        int r = -1;

        for(int i = 0; i < v.length; i++) {
            if (d[i] && i != notIndex) {
                r = v[i];
                break;
            }
        }

        return r;
    }

    /**
     * A factor above 1 zooms in; a factor of 0 makes the height infinite.
     */
    public void zoom(float faktor){
        mapPosition.setVisibleMapH(mapPosition.getVisibleMapH() / faktor);
    }

    public void resize(int width, int height){
        mapPosition.setScreenW(width);
        mapPosition.setScreenH(height);
    }

    public int getZoomLevel(){
        return z;
    }

    public double getDrawScale() {
        return TileRenderer2D.getScale();
    }

    public MapPosition getMapPosition() {
        return mapPosition;
    }

    public void dispose() {

    }

    /**
     * Toggles the camera. When idle: with no fix it shows the whole world; already zoomed onto the
     * fix, it zooms out to full height at that longitude; otherwise it zooms to the fix and
     * enables following. While an animation runs, a pending zoom-in is reversed, or else a zoom-in
     * starts if a fix exists.
     */
    public void moveMapToGPSPosition(){
        stopAutoMove();

        double xP = (currentGpsPosX + 180) / 360.;
        double yP = (90 - currentGpsPosY) / 180.;

        if(!cameraAnimation.isActive()) {

            if(currentGpsPosX == NO_GPS_FIX) {
                zoomToGPSPosition = false;
                cameraAnimation.startAnimation(0.5f, 0.5f, 1 / 1.);
            } else if(cameraHasGPSPosition(xP, yP)) {
                cameraAnimation.startAnimation(xP, 0.5, 1 / 1.);
            } else {
                zoomToGPSPosition = true;
                autoMove = true;
                autoMoveZoom = true;
                cameraAnimation.startAnimation(xP, yP, 1 / 16384.);
            }
        } else {
            if (zoomToGPSPosition) {
                zoomToGPSPosition = false;

                if(currentGpsPosX == NO_GPS_FIX) cameraAnimation.startAnimation(0.5f, 0.5f, 1 / 1.);
                else cameraAnimation.startAnimation(xP, 0.5, 1 / 1.);
            } else {
                if(currentGpsPosX != NO_GPS_FIX) {
                    zoomToGPSPosition = true;
                    cameraAnimation.startAnimation(xP, yP, 1 / 16384.);
                }
            }
        }
    }

    private boolean cameraHasGPSPosition(double xP, double yP){
        // True when the view centre lies within 1/250000 of the fix on both axes and the visible
        // height is below 1/8192.
        return Math.abs(mapPosition.getMapPosX() - xP) < 1 / 250_000f && Math.abs(mapPosition.getMapPosY() - yP) < 1 / 250_000f && mapPosition.getVisibleMapH() < 1 / 8192.;
    }

    public void save(){
        worldData.save();
    }
}
