/*
 * Maintains the map viewport over a world normalized to 0..1 on both axes, where mapPosX/mapPosY
 * is the view centre and visibleMapH is the fraction of the map height on screen. Longitude spans
 * twice the range of latitude, so one x unit is drawn twice as wide as one y unit, which is why
 * tempX is double tempY. Each setter clamps zoom and centre so the view stays inside the map, and
 * the pixel-conversion methods turn tile positions or longitude/latitude into screen coordinates.
 * The tileIsVisible variants share scratch fields, and the TilePosition variant needs
 * initTileIsVisible called first for the same zoom.
 */
package com.obdelin.gps.tiles;

import com.badlogic.gdx.Gdx;
import com.obdelin.gps.tiles.data.Zoom1;
import com.obdelin.gps.tiles.data.Zoom2;

public class MapPosition {

    private double visibleMapH;
    private double mapPosX;
    private double mapPosY;

    /**
     * Pixels per map unit: tempX = 2*screen_h/visibleMapH and tempY = screen_h/visibleMapH,
     * recomputed whenever the screen height or zoom changes.
     */
    private double tempY;
    private double tempX;
    private int screen_w;
    private int screen_h;

    public MapPosition(int screen_w, int screen_h)
    {
        this.screen_w =screen_w;
        this.screen_h=screen_h;
        visibleMapH =1;
        mapPosX =0.5;
        mapPosY =0.5;
        recalculateTempValues();
    }

    public double getVisibleMapH() {
        return visibleMapH;
    }

    /**
     * Clamps to [1/32768, 1], from the whole map height down to 1/32768 of it, then recomputes the
     * scales and re-clamps the centre, because a larger view needs a wider margin.
     */
    public void setVisibleMapH(double visibleMapH) {
        this.visibleMapH = visibleMapH;
        if(this.visibleMapH>getMaxVisibleMapH())
            this.visibleMapH=getMaxVisibleMapH();
        if(this.visibleMapH<getMinVisibleMapH()) {
            this.visibleMapH=getMinVisibleMapH();
        }
        recalculateTempValues();
        testForBorder();
    }
    public double getMaxVisibleMapH()
    {
        return 1;
    }
    public double getMinVisibleMapH()
    {
        return 1f/32768f;
    }

    /**
     * The visible width in x units is visibleMapH times the live screen aspect ratio; it reads
     * Gdx.graphics rather than the stored screen size.
     */
    public double getVisibleMapW() {
        return visibleMapH*Gdx.graphics.getWidth()/Gdx.graphics.getHeight();
    }


    public double getMapPosX() {
        return mapPosX;
    }

    public void setMapPosX(double mapPosX) {
        this.mapPosX = mapPosX;
        testForBorder();
    }

    public double getMapPosY() {
        return mapPosY;
    }

    public void setMapPosY(double mapPosY) {
        this.mapPosY = mapPosY;
        testForBorder();
    }
    /**
     * Keeps the view inside [0,1]: half the visible width in x units is visibleMapW/4 because x
     * pixels are doubled, and half the height is visibleMapH/2. At visibleMapH 1 the y centre is
     * forced to 0.5.
     */
    private void testForBorder()
    {
        if(mapPosX <0+getVisibleMapW()/4)
            mapPosX =0+getVisibleMapW()/4;
        if(mapPosX >1-getVisibleMapW()/4)
            mapPosX =1-getVisibleMapW()/4;
        if(mapPosY <0+getVisibleMapH()/2)
            mapPosY =0+getVisibleMapH()/2;
        if(mapPosY >1-getVisibleMapH()/2)
            mapPosY =1-getVisibleMapH()/2;
    }
    private void recalculateTempValues()
    {
        tempX = screen_h*2/getVisibleMapH();
        tempY = screen_h/getVisibleMapH();
    }

    public float getPixelPositionX(TilePosition tilePosition)
    {
        // The offset from the centre in map units times pixels per unit, shifted so the centre
        // lands at mid-screen.
        return (float)(tempX *(tilePosition.getDrawX()-getMapPosX()))+screen_w/2;
    }

    public float getPixelPositionY(TilePosition tilePosition)
    {
        return (float)(tempY *(tilePosition.getDrawY()-getMapPosY()))+screen_h/2;
    }
    public float getPixelPositionX(double longitude)
    {
        // Longitude -180..180 maps linearly to x 0..1; e.g. longitude 0 gives 0.5, which at
        // mapPosX 0.5 lands at screen_w/2.
        return (float)(tempX *(((180.0+longitude)/360.0)-getMapPosX()))+screen_w/2;
    }

    /**
     * Latitude 90 maps to y 0 and latitude -90 to y 1, so y grows southward.
     */
    public float getPixelPositionY(double latitude)
    {
        return (float)(tempY *(((90.0-latitude)/180.0)-getMapPosY()))+screen_h/2;
    }
    /**
     * One tile covers drawZoom/MAX_X of the x range, so this is its on-screen width in pixels.
     */
    public float getPixelSize(TilePosition tilePosition)
    {
        return (float)(tempX *(((double)tilePosition.getDrawZoom())/((double)TilePosition.MAX_X)));
    }

    /**
     * Dividing by the pixel scales turns a pixel drag into map units: with screen_h 1000,
     * visibleMapH 1 and deltaX 200, mapPosX moves by 0.1.
     */
    public void moveMap(double deltaX,double deltaY)
    {
        mapPosX +=getVisibleMapH()*deltaX/(screen_h*2);
        mapPosY +=getVisibleMapH()*deltaY/(screen_h);
        testForBorder();
    }

    /**
     * Width only enters the centre offset, so no scale recalculation is needed here, unlike in
     * setScreenH.
     */
    void setScreenW(int screen_w) {
        this.screen_w = screen_w;
    }

    void setScreenH(int screen_h) {
        this.screen_h = screen_h;
        recalculateTempValues();
    }
    /**
     * Scratch values reused across tileIsVisible calls; pixelSizeTmp keeps its value from
     * initTileIsVisible.
     */
    private float tX,tY,size,pixelSizeTmp;
    public void initTileIsVisible(TilePosition tilePosition)
    {
        pixelSizeTmp=getPixelSize(tilePosition);
    }
    /**
     * Tests the tile's box, widened by border tile widths on each side, against the screen; border
     * 1 is a plain overlap test, while border 2 also accepts a tile one tile width off screen.
     */
    public boolean tileIsVisible(TilePosition t, int border)
    {
        tX = getPixelPositionX(t);
        tY = getPixelPositionY(t);
        return tX +(pixelSizeTmp*border)>0&& tY +(pixelSizeTmp*border)>0&& tX -pixelSizeTmp*(border-1)<screen_w&& tY -pixelSizeTmp*(border-1)<screen_h;
    }

    /**
     * The same overlap test for a grid cell spanning 4096 x units of MAX_X, with its size and
     * corner computed inline from the map centre and visibleMapH.
     */
    public  boolean tileIsVisible(Zoom1 z)
    {
        size=(float)(((double)screen_h*2*(4096.0/TilePosition.MAX_X))/getVisibleMapH());
        tX = (float)(screen_h*2*((z.getGridX()*4096/(float)TilePosition.MAX_X)-getMapPosX())/getVisibleMapH())+screen_w/2;
        tY = (float)(screen_h*((z.getGridY()*4096/(float)TilePosition.MAX_Y)-getMapPosY())/getVisibleMapH())+screen_h/2;

        return tX +size>0&& tY +size>0&& tX <screen_w&& tY <screen_h;

    }
    /**
     * As above, but for a cell spanning 256 units.
     */
    public  boolean tileIsVisible(Zoom2 z)
    {
        size=(float)(((double)screen_h*2*(256.0/TilePosition.MAX_X))/getVisibleMapH());
        tX = (float)(screen_h*2*((z.getGridX()*256/(float)TilePosition.MAX_X)-getMapPosX())/getVisibleMapH())+screen_w/2;
        tY = (float)(screen_h*((z.getGridY()*256/(float)TilePosition.MAX_Y)-getMapPosY())/getVisibleMapH())+screen_h/2;

        return tX +size>0&& tY +size>0&& tX <screen_w&& tY <screen_h;

    }
}
