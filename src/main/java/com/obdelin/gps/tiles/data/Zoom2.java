/*
 * Holds the finest level: tiles one unit wide, addressed 0..255 inside a 256-unit cell, plus a
 * coarse set with coordinates rounded down to multiples of 4. Its file lives in the parent Zoom1
 * folder named by path and is read on first use. There are no children, so drawTiles ignores index
 * and only chooses between the fine set at zoom level 4 and the coarse set at level 3.
 */
package com.obdelin.gps.tiles.data;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.obdelin.gps.Main;
import com.obdelin.gps.tiles.MapPosition;
import com.obdelin.gps.tiles.TilePosition;
import com.obdelin.gps.tiles.tilerenderer.TileRenderer2D;

import java.util.ArrayList;

public class Zoom2 extends Zoomlevel {
    /**
     * Coarse copy of tiles, rounded down to multiples of 4; rebuilt on load and never saved.
     */
    private ArrayList<TilePosition> tiles2;
    /**
     * Parent Zoom1 grid as "gX_gY", naming the folder under "0_0" that holds this file.
     */
    private final String path;

    public Zoom2(String path, int gridX, int gridY) {
        super(gridX, gridY);
        this.path = path;
    }
    /**
     * Loads once, while tiles is null, from 2-byte records of unsigned local x and y.
     */
    void loadData() {
        if (tiles==null) {
            tiles = new ArrayList<>();
            tiles2 = new ArrayList<>();
            FileHandle file = Gdx.files.local(tiles_dir+"0_0/"+ path +"/"+ gridX +"_"+ gridY +".data");
            if (file.exists()) {
                byte[] file_data = file.readBytes();
                for (int i=0;i<file_data.length;i+=2) {
                    int x = (file_data[i] & 0xFF); // ATTENTION: unsigned conversion!
                    int y = (file_data[i+1] & 0xFF); // ATTENTION: unsigned conversion!
                    tiles.add(new TilePosition(x, y, 8, gridX, gridY));
                    addTile(tiles2, x/4*4, y/4*4, 8);
                }
                fileTileAmount = tiles.size();
            }
        }
    }

    /**
     * Example: xG=10000 in grid 39 gives local x 10000-9984 = 16, which stays 16 in tiles2. The
     * addTile result for the fine tile is returned up through Zoom1 and Zoom0.
     */
    public boolean registerTile(int xG, int yG) {
        loadData();
        addTile(tiles2, (xG-gridX*256)/4*4, (yG-gridY*256)/4*4, 8);
        return addTile(xG-gridX*256, yG-gridY*256, 8);
    }
    public void drawTiles(MapPosition mapPosition, int index, boolean allTiles) {
        loadData();
        saveData(false);
        if (allTiles) {
            TileRenderer2D.setCurrentZoomLevel(4);
            if (0 < tiles.size()) {
                mapPosition.initTileIsVisible(tiles.get(0));
                for (int i=0;i<tiles.size();i++) if (mapPosition.tileIsVisible(tiles.get(i), 2)) TileRenderer2D.drawTile(tiles.get(i));
            }
        } else {
            TileRenderer2D.setCurrentZoomLevel(3);
            if (0 < tiles2.size()) {
                mapPosition.initTileIsVisible(tiles2.get(0));
                for (int i=0;i<tiles2.size();i++) if (mapPosition.tileIsVisible(tiles2.get(i), 2)) TileRenderer2D.drawTile(tiles2.get(i));
            }
        }
    }
    /**
     * Uses the same 2-byte record layout that loadData reads; there are no children to cascade to.
     */
    public void saveData(boolean saveNow) {
        if (shouldSave(saveNow) && tiles!=null) {
            int size = tiles.size();
            FileHandle file = Gdx.files.local(tiles_dir+"0_0/"+ path +"/"+ gridX +"_"+ gridY +".data");
            byte[] file_data = new byte[size*2];
            for (int i=0;i<size;i++) {
                file_data[i*2] = (byte) tiles.get(i).getX();
                file_data[(i*2)+1] = (byte) tiles.get(i).getY();
            }
            file.writeBytes(file_data, false);
            lastSaveTime = System.currentTimeMillis();
            fileTileAmount = tiles.size();
        }
    }
    /**
     * m.g.data.addTile() runs only for records whose fine-tile addTile call returns true.
     */
    public void importDataChunk(Main m, String file, byte[] file_data) {
        loadData();
        for (int i=0;i<file_data.length;i+=2) {
            int x = (file_data[i] & 0xFF); // ATTENTION: unsigned conversion!
            int y = (file_data[i+1] & 0xFF); // ATTENTION: unsigned conversion!
            if (addTile(x, y, 8)) m.g.data.addTile();
            addTile(tiles2, x/4*4, y/4*4, 8);
        }
        saveData(false);
    }
}
