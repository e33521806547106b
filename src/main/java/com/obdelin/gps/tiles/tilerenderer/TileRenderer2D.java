package com.obdelin.gps.tiles.tilerenderer;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.obdelin.gps.Main;
import com.obdelin.gps.gui.Util;
import com.obdelin.gps.tiles.MapPosition;
import com.obdelin.gps.tiles.TilePosition;

public class TileRenderer2D{
	private static Main main;
	private static MapPosition mapPosition;
	
	/** factor to convert pixel position and size to real position and size */
	private static float scale[];
	
	private static int currentZoomLevel = 0;
	private static SpriteBatch batch;
	/** index for the texture, from registry */
	private static int texIndex;
	
	/** size, position of the rendered texture in pixel */
	public static float size, tX, tY;
	
	private static int visibleTilesCounter;
	
	/**
	 * Source texture size in pixels for each texture index; texIndex must stay within 0 to 3 or
	 * drawTile fails on the array lookup.
	 */
	private static final int tileSize[] = {16,32,128,256};	
	
	public TileRenderer2D(){}
	
	/** instantiates the renderer */
	public static void init(Main main, MapPosition mapPosition){
		TileRenderer2D.main = main;
		TileRenderer2D.mapPosition = mapPosition;
		// Room for zoom levels 0 to 4; setScale and currentZoomLevel must stay in that range.
		scale = new float[5];
	}
	
	/** the scale which is used for the "live scaling" - the value changes always during drawing tiles but always matches with the string zoomlevel that's why there needs to be one scale-value for every different tile */
	public static void setScale(int zoomlevel, float scale){
		TileRenderer2D.scale[zoomlevel] = scale;
	}
	
	/** index of the current tile displayed on the map
	 * 	changes if the map is zoomed from an index to another */
	public static void setCurrentZoomLevel(int currentZoomLevel){
		TileRenderer2D.currentZoomLevel = currentZoomLevel;
	}
	
	/** set the index from the texturelist of the tilerenderer, which tiles will be used for the drawing
	 * 	0 = 16,
	 * 	1 = 32,
	 * 	2 = 128,
	 * 	3 = 256 */
	public static void setTextureIndex(int index){
		texIndex = index;
	}

	/** needs to be used before drawing the tiles */
	public static void startRendering(SpriteBatch batch){
		TileRenderer2D.batch = batch;
		visibleTilesCounter = 0;
	}
	/** maybe separate the visible tiles calculation from the OpenGl-draw-call - then rendering is completly basic */
	public static void drawTile(TilePosition t){
		size = (float) mapPosition.getPixelSize(t);
		tX = mapPosition.getPixelPositionX(t);
		tY = mapPosition.getPixelPositionY(t);
		
		// The whole source texture of the selected size is drawn into the tile's pixel rectangle,
		// scaled by the scale of the current zoom level.
		Util.drawImage(main.r.tiles[TileRenderer2D.texIndex], batch, tX, tY, size, size, 0, 0, TileRenderer2D.tileSize[TileRenderer2D.texIndex], TileRenderer2D.tileSize[TileRenderer2D.texIndex], 0, scale[currentZoomLevel]);
		
		visibleTilesCounter ++;
	}
	
	public static int getVisibleTiles(){
		return visibleTilesCounter;
	}
	
	public static float getScale(){
		return scale[currentZoomLevel];
	}
}
