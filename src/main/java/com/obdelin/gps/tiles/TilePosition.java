/*
 * Maps a tile's integer position, zoom level and grid cell to normalized draw coordinates in 0..1
 * for MapPosition.
 */
package com.obdelin.gps.tiles;

public class TilePosition {
	public static final long MAX_POSSIBLE_TILES =0x800000000l;
	private int x,y,zoom,drawZoom;
	static final TilePosition PositionMin =new TilePosition(0,0,0,0,0);
	static final TilePosition PositionMax =new TilePosition(1024,512,0,0,0);
    static final int MAX_X=(256*1024);
    static final int MAX_Y=(256*1024/2);
	private double drawX,drawY;
	public TilePosition(int x, int y, int zoom, int gridX, int gridY) {
		this.x=x;
		this.y=y;
		this.zoom=zoom;
		// drawZoom = 2^(8-zoom), so zoom 0 gives 256 and zoom 8 gives 1; e.g. zoom 0, x 512 and
		// gridX 0 give drawX = 512*256/262144 = 0.5.
		this.drawZoom=1<<(8-zoom);
		this.drawX=(double)(getX()+gridX*256)*drawZoom/MAX_X;
		this.drawY=(double)(getY()+gridY*256)*drawZoom/MAX_Y;
	}
	public int getY() {
		return y;
	}
	public int getX() {
		return x;
	}
	double getDrawX() {
		return drawX;
	}
	double getDrawY() {
		return drawY;
	}
    int getDrawZoom() {
		return drawZoom;
	}
    public int getZoom()
    {
        return zoom;
    }
}
