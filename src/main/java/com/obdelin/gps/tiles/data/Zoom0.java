/*
 * Keeps the top of a three-level tile store: coarse tiles addressed by global coordinate divided
 * by 256, plus Zoom1 children, each covering a 4096-unit square of global coordinates. Tile data
 * is read lazily from local files on the first call to registerTile, drawTiles or importDataChunk,
 * and is written back through saveData. Registration, drawing and import all descend from here
 * into Zoom1 and then Zoom2. At each step they pick a child by its grid coordinates and create it
 * when none matches.
 */
package com.obdelin.gps.tiles.data;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.obdelin.gps.Main;
import com.obdelin.gps.tiles.MapPosition;
import com.obdelin.gps.tiles.TilePosition;
import com.obdelin.gps.tiles.tilerenderer.TileRenderer2D;

import java.util.ArrayList;

public class Zoom0 extends Zoomlevel {

    /**
     * Zoom1 children, one per 4096-unit grid cell, found by linear search on their grid
     * coordinates; null until loadData first runs.
     */
    private ArrayList<Zoom1> zoomIn;



    public Zoom0() {
        super(0,0);
    }

    /**
     * Does its work only while tiles is null, so later calls return at once. Root records are 4
     * bytes: two big-endian unsigned 16-bit coordinates in the range 0..65535. With loadAll false
     * the children are still created, but their own files are left for them to load on demand.
     */
    private void loadData(boolean loadAll) {
        if (tiles==null) {
            zoomIn = new ArrayList<>();
            tiles = new ArrayList<>();
            FileHandle file = Gdx.files.local(tiles_dir + "0_0.data");
            if (file.exists()) {
                byte[] file_data = file.readBytes();
                for (int i = 0; i < file_data.length; i += 4) {
                    int x = (((file_data[i] & 0xFF) << 8) | (file_data[i+1] & 0xFF)); // ATTENTION: unsigned conversion!
                    int y = (((file_data[i+2] & 0xFF) << 8) | (file_data[i+3] & 0xFF)); // ATTENTION: unsigned conversion!
                    addTile(x, y, 0);
                }
                fileTileAmount = tiles.size();
                FileHandle dir = Gdx.files.local(tiles_dir+"0_0");
                // Each plain file named "X_Y.ext" in the 0_0 folder becomes one Zoom1 child at
                // grid (X, Y); subfolders are skipped here.
                if (dir.exists()) for (FileHandle f:dir.list()) {
                    if (!f.isDirectory()) {
                        String[] xy = f.nameWithoutExtension().split("_");
                        if (xy.length == 2) {
                            Zoom1 z1 = new Zoom1(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
                            zoomIn.add(z1);
                            if (loadAll) z1.loadData(true);
                        } else System.out.println("ERROR: L != 2: "+xy.length);
                    }
                }
            }
        }
    }

    /**
     * Example: xG=10000, yG=5000 adds root tile (39, 19) and passes the point to the Zoom1 at grid
     * (2, 1). The return value comes from the child chain for the finest tile, and loadData(true)
     * reads every child file on first use.
     */
    public boolean registerTile(int xG, int yG) {
        loadData(true);
        addTile(xG/256, yG/256, 0);
        return registerTileZoomIn(xG, yG);
    }
    /**
     * A child missing from zoomIn is created, registered and only then appended.
     */
    private boolean registerTileZoomIn(int xG, int yG) {
        int x1 = xG / 4096;
        int y1 = yG / 4096;
        for (int i=0;i<zoomIn.size();i++) if (zoomIn.get(i).getGridX() == x1 && zoomIn.get(i).getGridY() == y1) return zoomIn.get(i).registerTile(xG, yG);
        Zoom1 zoom1 = new Zoom1(x1, y1);
        boolean registerTile = zoom1.registerTile(xG, yG);
        zoomIn.add(zoom1);
        return registerTile;
    }
    /**
     * index selects the depth: 0 draws this level's tiles, while higher values pass index-1 to
     * each visible child, so 1 draws in Zoom1 and 2 in Zoom2. saveData(false) runs on every draw,
     * so pending changes are written whenever shouldSave allows.
     */
    public void drawTiles(MapPosition mapPosition, int index, boolean allTiles) {
        loadData(true);
        saveData(false);
        if (index == 0) {
            TileRenderer2D.setCurrentZoomLevel(0);
            // initTileIsVisible needs the first tile before the loop, hence the empty check.
            if (0 < tiles.size()) {
                mapPosition.initTileIsVisible(tiles.get(0));
                for (int i = 0; i < tiles.size(); i++) if (mapPosition.tileIsVisible(tiles.get(i), 3)) TileRenderer2D.drawTile(tiles.get(i));
            }
        } else for (int i=0;i<zoomIn.size();i++) if (mapPosition.tileIsVisible(zoomIn.get(i))) zoomIn.get(i).drawTiles(mapPosition, index-1, allTiles);
    }
    /**
     * Writes this level's file only when shouldSave agrees; children are saved, recursively, only
     * when saveNow is true. Each coordinate keeps its low 16 bits, high byte first, matching the
     * layout loadData reads.
     */
    public void saveData(boolean saveNow) {
        if (shouldSave(saveNow) && tiles!=null) {
            FileHandle file = Gdx.files.local(tiles_dir + "0_0.data");
            byte[] file_data = new byte[tiles.size() * 4];
            for (int i = 0; i < tiles.size(); i++) {
                file_data[i * 4] = (byte) (tiles.get(i).getX() >>> 8);
                file_data[(i * 4) + 1] = (byte) (tiles.get(i).getX());
                file_data[(i * 4) + 2] = (byte) (tiles.get(i).getY() >>> 8);
                file_data[(i * 4) + 3] = (byte) (tiles.get(i).getY());
            }
            file.writeBytes(file_data, false);
            lastSaveTime = System.currentTimeMillis();
            fileTileAmount = tiles.size();
        }
        if (zoomIn!=null && saveNow) for (int i=0;i<zoomIn.size();i++) if (zoomIn.get(i) != null) zoomIn.get(i).saveData(saveNow);
    }
    /**
     * The file name routes the chunk: "data" is the root file, "X_Y.data" is a Zoom1 file, and
     * "X_Y/..." belongs to a Zoom2 under Zoom1 (X, Y). loadData(false) avoids reading every child
     * file just to route one chunk.
     */
    public void importDataChunk(Main m, String file, byte[] file_data) {
        loadData(false);
        if (!file.equals("data")) { // FILE FROM FOLDER
            String[] xy;
            // Example: "2_1/39_19.data" and "2_1.data" both route to the Zoom1 at grid (2, 1).
            if (file.contains("/")) xy = file.split("/")[0].split("_");
            else xy = file.split("\\.")[0].split("_");
            int gridXImport = Integer.parseInt(xy[0]);
            int gridYImport = Integer.parseInt(xy[1]);
            for (int i=0;i<zoomIn.size();i++) {
                if (zoomIn.get(i).getGridX() == gridXImport && zoomIn.get(i).getGridY() == gridYImport) {
                    zoomIn.get(i).importDataChunk(m, file, file_data);
                    return;
                }
            }
            Zoom1 zoom1 = new Zoom1(gridXImport, gridYImport);
            zoom1.importDataChunk(m, file, file_data);
            zoomIn.add(zoom1);
        } else { // FILE FROM MAIN DIR
            // Root chunk records use the same 4-byte layout as the file and are merged into the
            // existing tiles rather than replacing them.
            for (int i = 0; i < file_data.length; i += 4) {
                int x = (((file_data[i] & 0xFF) << 8) | (file_data[i+1] & 0xFF)); // ATTENTION: unsigned conversion!
                int y = (((file_data[i+2] & 0xFF) << 8) | (file_data[i+3] & 0xFF)); // ATTENTION: unsigned conversion!
                addTile(x, y, 0);
            }
            saveData(false);
        }
    }

    public int getTilesAmountZoom0() {
        return tiles == null ? 0 : tiles.size();
    }
}
