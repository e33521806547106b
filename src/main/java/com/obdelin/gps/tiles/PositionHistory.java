/*
 * Keeps a static, bounded trail of longitude/latitude points and draws it as connected line
 * segments over the map. addPosition appends a point only after it moves far enough from the last
 * added one; otherwise it overwrites the tail entry, and it drops the oldest entry past 1000. draw
 * converts each pair of consecutive points to pixels through MapPosition and renders a segment
 * whose thickness grows as the view zooms in.
 */
package com.obdelin.gps.tiles;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.obdelin.gps.Main;
import com.obdelin.gps.gui.Util;

import java.util.ArrayList;

public class PositionHistory {
	private static final int MAX_LAST_POSITIONS =1000;
    /**
     * Coordinates at the time the tail entry was added; merges do not update them, so distance is
     * always measured from that anchor.
     */
    private static double lX,lY;
	private static class Position
	{
		double x=0;
		double y=0;

		Position (double x,double y)
		{
			this.x=x;
			this.y=y;
		}

		double getX() {
			return x;
		}

		double getY() {
			return y;
		}

        public void setX(double x) {
            this.x = x;
        }

        public void setY(double y) {
            this.y = y;
        }
    }
	
	private static ArrayList<Position> lastPositions = new ArrayList<Position>();
	
	public static void draw(SpriteBatch b,Main m,MapPosition mapPosition)
	{
		// Draws only with at least two points and when less than 0.0007 of the map height is
		// visible.
		if (lastPositions.size()> 1 && mapPosition.getVisibleMapH()<0.0007) {
            for (int i = 1; i < lastPositions.size(); i++) {
                Position p1 = lastPositions.get(i - 1);
                Position p2 = lastPositions.get(i);
                // Thickness scales inversely with visible height: height 1000 and visibleMapH
                // 0.0001 give 1000/200000*1000 = 5 px.
                float size= (float) ((double)m.getHeight()/200000f*(0.1/mapPosition.getVisibleMapH()));
                if (p1 != null && p2 != null) {
                    Util.drawLine(b,
                            mapPosition.getPixelPositionX(p1.getX()),
                            mapPosition.getPixelPositionY(p1.getY()) - size / 2,
                            mapPosition.getPixelPositionX(p2.getX()),
                            mapPosition.getPixelPositionY(p2.getY()) - size / 2, size, m.r.colors, (byte) 1, 3);
                }
            }
        }
	}
	public static void addPosition(double x,double y)
	{
        boolean addPosition=false;
		if(lastPositions.size()==0)
            addPosition=true;
		else
        {
            double deltaX=Math.abs(x-lX);
            double deltaY=Math.abs(y-lY);
            // Summed absolute difference in degrees; below 0.0003 the point replaces the tail, so
            // small jitter does not grow the list.
            if(deltaX+deltaY>0.0003f)
            {
                addPosition=true;
            }
            else
            {
                lastPositions.get(lastPositions.size()-1).setX(x);
                lastPositions.get(lastPositions.size()-1).setY(y);
            }
        }
        if(addPosition)
        {
            // remove(0) shifts the whole ArrayList and keeps the trail at no more than 1000
            // entries.
            if (lastPositions.size()>= MAX_LAST_POSITIONS)
                lastPositions.remove(0);
            lX=x;
            lY=y;
            lastPositions.add(new Position(x,y));
        }
	}
}
