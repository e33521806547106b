package com.obdelin.gps.extra;

import com.badlogic.gdx.Gdx;
import com.obdelin.gps.service.GPSPosition;

/**
 * Reads recorded positions back from a local file in GPSPosition's "latitude:longitude" form.
 */
public class Save {

    /**
     * @return one {longitude, latitude} pair for each line of the file
     */
    public static double[][] getCoords(String filename) {
        // split drops trailing empty strings, so a final newline adds no entry.
        String[] lines = Gdx.files.local(filename).readString().split("\n");
        double[][] coords = new double[lines.length][];
        for (int i = 0; i < lines.length; i++) {
            GPSPosition position = new GPSPosition(lines[i].trim());
            // The order is swapped: longitude comes first.
            coords[i] = new double[]{position.getLongitude(), position.getLatitude()};
        }
        return coords;
    }
}
