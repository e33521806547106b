/*
 * Converts GPS coordinates into integer grid cells and hands storage, drawing, saving and import
 * to a single Zoom0 instance. A cell that Zoom0 reports as new also increments the tile counter.
 */
package com.obdelin.gps.tiles;

import com.obdelin.gps.Main;
import com.obdelin.gps.tiles.data.Zoom0;

public class WorldData {

    private Main m;

    private Zoom0 zoom0;

    WorldData(Main m){
        this.m = m;
        zoom0 = new Zoom0();
    }

    void registerTile(double longitude, double latitude){

        int gridBits = 18;

        //grid of 2^18 columns and 2^17 rows over the whole world
        int xG = (int)((longitude + 180) * (1 << gridBits) / 360.);
        // The shift takes gridBits - 1 first; e.g. longitude 0 gives column 131072 and latitude 0
        // gives row 65536.
        int yG = (int)((90 - latitude) * (1 << gridBits - 1) / 180.);

        // addTile runs only when Zoom0.registerTile returns true.
        if(zoom0.registerTile(xG, yG)) m.g.data.addTile();

    }

    void drawVisibleTiles(MapPosition mapPosition, int index, boolean allTiles) {
        zoom0.drawTiles(mapPosition, index, allTiles);
    }

    void save(){
        zoom0.saveData(true);
    }

    public void importDataChunk(String file, byte[] content) {
        zoom0.importDataChunk(m, file, content);
    }

    public long getTilesAmountZoom0() {
        return zoom0.getTilesAmountZoom0();
    }
}
