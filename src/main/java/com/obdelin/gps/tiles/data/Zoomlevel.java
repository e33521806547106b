package com.obdelin.gps.tiles.data;

import com.obdelin.gps.tiles.TilePosition;

import java.util.ArrayList;

/**
 * Base of the three tile levels: one block of the grid, its tiles and when they were last saved.
 */
public class Zoomlevel {

    /** Everything lies under appdata/, which export walks; import cuts "appdata/tiles/0_0/" off. */
    protected static final String tiles_dir = "appdata/tiles/";
    /** New tiles are written while drawing at most this often, in milliseconds. */
    private static final long SAVE_INTERVAL = 5000;

    protected final int gridX, gridY;
    /** Null until the block is loaded. */
    protected ArrayList<TilePosition> tiles;
    /** How many tiles the block's file holds. */
    protected int fileTileAmount = 0;
    /**
     * With 0 here the first check always passes the interval, so the first new tile is written at
     * once.
     */
    protected long lastSaveTime = 0;

    Zoomlevel(int gridX, int gridY) {
        this.gridX = gridX;
        this.gridY = gridY;
    }

    public int getGridX() {
        return gridX;
    }

    public int getGridY() {
        return gridY;
    }

    boolean addTile(int x, int y, int zoom) {
        return addTile(tiles, x, y, zoom);
    }

    /**
     * @return whether the tile was new to the list
     */
    boolean addTile(ArrayList<TilePosition> list, int x, int y, int zoom) {
        // Tiles are matched by x and y only; the zoom of an existing tile is not compared.
        for (TilePosition t : list) if (t.getX() == x && t.getY() == y) return false;
        list.add(new TilePosition(x, y, zoom, gridX, gridY));
        return true;
    }

    boolean shouldSave(boolean saveNow) {
        // Saving needs a loaded block holding more tiles than its file, plus either a forced save
        // or more than 5000 ms since the last one.
        return tiles != null && tiles.size() > fileTileAmount
                && (saveNow || System.currentTimeMillis() - lastSaveTime > SAVE_INTERVAL);
    }
}
