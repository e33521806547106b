/*
 * Holds one 4096-unit grid cell below the root. Its fine tiles are 16 units wide and addressed
 * 0..255 inside the cell, and a coarse set keeps those coordinates rounded down to multiples of 4.
 * Below it sit Zoom2 children, each covering 256 units. Data is loaded lazily from "0_0/X_Y.data"
 * and from a folder of child files. Both tile sets are updated together on registration, load and
 * import. drawTiles draws the fine or coarse set, or descends into Zoom2 when index is above zero.
 */
package com.obdelin.gps.tiles.data;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.obdelin.gps.Main;
import com.obdelin.gps.tiles.MapPosition;
import com.obdelin.gps.tiles.TilePosition;
import com.obdelin.gps.tiles.tilerenderer.TileRenderer2D;

import java.util.ArrayList;

public class Zoom1 extends Zoomlevel {

    /**
     * Zoom2 children, one per 256-unit cell inside this grid; null until loadData runs.
     */
    private ArrayList<Zoom2> zoomIn;
    /**
     * Coarse copy of tiles with each coordinate rounded down to a multiple of 4, so up to 16 fine
     * tiles share one entry.
     */
    private ArrayList<TilePosition> tiles2;

    public Zoom1(int grid1X, int grid1Y) {
        super(grid1X,grid1Y);
    }

    /**
     * Records are 2 bytes, one unsigned byte each for local x and y. Loaded fine tiles are
     * appended directly, while the coarse set goes through addTile. Children get this grid as
     * their path, so they look for their files inside the "0_0/gX_gY" folder.
     */
    void loadData(boolean loadAll) {
        if (tiles==null) {
            zoomIn = new ArrayList<>();
            tiles = new ArrayList<>();
            tiles2 = new ArrayList<>();
            FileHandle file = Gdx.files.local(tiles_dir+"0_0/"+ gridX +"_"+ gridY +".data");
            if (file.exists()) {
                byte[] file_data = file.readBytes();
                for (int i=0;i<file_data.length;i+=2) {
                    int x = (file_data[i] & 0xFF); // ATTENTION: unsigned conversion!
                    int y = (file_data[i+1] & 0xFF); // ATTENTION: unsigned conversion!
                    tiles.add(new TilePosition(x, y, 4, gridX, gridY));
                    addTile(tiles2, x/4*4, y/4*4, 4);
                }
                fileTileAmount = tiles.size();
                FileHandle dir = Gdx.files.local(tiles_dir+"0_0/"+ gridX +"_"+ gridY);
                if (dir.exists()) for (FileHandle f:dir.list()) {
                    if (!f.isDirectory()) {
                        String[] xy = f.nameWithoutExtension().split("_");
                        if (xy.length == 2) {
                            Zoom2 z2 = new Zoom2(gridX + "_" + gridY, Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
                            zoomIn.add(z2);
                            if (loadAll) z2.loadData();
                        } else System.out.println("ERROR2!!! : L != 2: " + xy.length);
                    }
                }
            }
        }
    }

    /**
     * Example: xG=10000 in grid 2 gives (10000-8192)/16 = 113 in tiles and 113/4*4 = 112 in
     * tiles2. For any xG inside the cell the result stays in 0..255, so it fits the one-byte file
     * record.
     */
    public boolean registerTile(int xG, int yG) {
        loadData(false);
        addTile((xG-gridX*4096)/16, (yG-gridY*4096)/16, 4);
        addTile(tiles2, (xG-gridX*4096)/16/4*4, (yG-gridY*4096)/16/4*4, 4);
        return registerTileZoomIn(xG, yG);
    }
    /**
     * The Zoom2 grid uses global units of 256, e.g. 10000/256 = 39. A missing child is registered
     * before it is appended.
     */
    private boolean registerTileZoomIn(int xG, int yG) {
        int x2 = xG / 256;
        int y2 = yG / 256;
        for (int i=0;i<zoomIn.size();i++) if (zoomIn.get(i).getGridX() == x2 && zoomIn.get(i).getGridY() == y2) return zoomIn.get(i).registerTile(xG, yG);
        Zoom2 zoom2 = new Zoom2(gridX + "_" + gridY, x2, y2);
        boolean registerTile = zoom2.registerTile(xG, yG);
        zoomIn.add(zoom2);
        return registerTile;
    }
    /**
     * At index 0, allTiles selects the fine tiles at zoom level 2; otherwise the coarse tiles2 are
     * drawn at level 1. Larger indexes go to each visible Zoom2 child.
     */
    public void drawTiles(MapPosition mapPosition, int index, boolean allTiles) {
        loadData(false);
        saveData(false);
        if (index == 0) {
            if (allTiles) {
                TileRenderer2D.setCurrentZoomLevel(2);
                if (0 < tiles.size()) {
                    mapPosition.initTileIsVisible(tiles.get(0));
                    for (int i = 0; i < tiles.size(); i++)
                        if (mapPosition.tileIsVisible(tiles.get(i), 2))
                            TileRenderer2D.drawTile(tiles.get(i));
                }
            } else {
                TileRenderer2D.setCurrentZoomLevel(1);
                if (0 < tiles2.size()) {
                    mapPosition.initTileIsVisible(tiles2.get(0));
                    for (int i=0;i<tiles2.size();i++) if (mapPosition.tileIsVisible(tiles2.get(i), 2)) TileRenderer2D.drawTile(tiles2.get(i));
                }
            }
        } else for (int i=0;i<zoomIn.size();i++) if (mapPosition.tileIsVisible(zoomIn.get(i))) zoomIn.get(i).drawTiles(mapPosition, index-1, allTiles);
    }
    /**
     * Only tiles is written; tiles2 is rebuilt from it on load. Each coordinate is cast to one
     * byte.
     */
    public void saveData(boolean saveNow) {
        if (shouldSave(saveNow) && tiles!=null) {
            FileHandle file = Gdx.files.local(tiles_dir+"0_0/"+ gridX +"_"+ gridY +".data");
            byte[] file_data = new byte[tiles.size()*2];
            for (int i=0;i<tiles.size();i++) {
                file_data[i*2] = (byte) tiles.get(i).getX();
                file_data[i*2+1] = (byte) tiles.get(i).getY();
            }
            file.writeBytes(file_data, false);
            lastSaveTime = System.currentTimeMillis();
            fileTileAmount = tiles.size();
        }
        if (zoomIn!=null && saveNow) for (int i=0;i<zoomIn.size();i++) if (zoomIn.get(i) != null) zoomIn.get(i).saveData(saveNow);
    }
    /**
     * A path with "/" names a Zoom2 file, e.g. "2_1/39_19.data" goes to child (39, 19). Without
     * "/" the chunk holds this grid's own tiles in 2-byte records.
     */
    public void importDataChunk(Main m, String file, byte[] file_data) {
        loadData(false);
        if (file.contains("/")) {
            String[] xy = file.split("/")[1].split("\\.")[0].split("_");
            int gridXImport = Integer.parseInt(xy[0]);
            int gridYImport = Integer.parseInt(xy[1]);
            for (int i=0;i<zoomIn.size();i++) {
                if (zoomIn.get(i).getGridX() == gridXImport && zoomIn.get(i).getGridY() == gridYImport) {
                    zoomIn.get(i).importDataChunk(m, file, file_data);
                    return;
                }
            }
            Zoom2 zoom2 = new Zoom2(gridX + "_" + gridY, gridXImport, gridYImport);
            zoom2.importDataChunk(m, file, file_data);
            zoomIn.add(zoom2);
        } else {
            // Each record is merged into both sets through addTile, then saved if shouldSave
            // permits.
            for (int i = 0; i < file_data.length; i += 2) {
                int x = (file_data[i] & 0xFF); // ATTENTION: unsigned conversion!
                int y = (file_data[i + 1] & 0xFF); // ATTENTION: unsigned conversion!
                addTile(x, y, 4);
                addTile(tiles2, x / 4 * 4, y / 4 * 4, 4);
            }
            saveData(false);
        }
    }
}
