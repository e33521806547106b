/*
 * While the static show flag is set, draws a column of diagnostic lines in dark grey, left-aligned
 * text: FPS, visible tiles, render calls, render time, zoom level, map position, visible map
 * height and draw scale. GUI flips the flag on a long press of the info button. The render time is
 * sampled only every tenth call so the number stays readable; the other values are live.
 */
package com.obdelin.gps.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.obdelin.gps.Main;
import com.obdelin.gps.gui.Util;
import com.obdelin.gps.tiles.tilerenderer.TileRenderer2D;

public class Debugger {

	private int updateCounter = 0;
	private long tempRenderTime;
	private Main main;

	/**
	 * This class contains code to display some Debugging information
	 * 
	 * @param main
	 */
	Debugger(Main main) {
		this.main = main;
	}

	/**
	 * Static so GUI can toggle it without a reference to this object.
	 */
	public static boolean show = false;

	void render(SpriteBatch batch, long lastRenderTime) {
		if (show) {
			// The counter wraps from 0 to 9, and tempRenderTime is refreshed only when it returns
			// to 0.
			updateCounter++;
			updateCounter %= 10;
			if (updateCounter == 0) {
				tempRenderTime = lastRenderTime;
			}

			int dY = 0;
			// counter is the row index. Each row sits at height*counter/50, starting at row 5, so
			// with a height of 1000 the first row is at 100 and the next at 120.
			int counter = 5;
			// Font size and left inset are both 2% of screen height.
			Util.drawFont(batch, main.r.font, 20 * main.getHeight() / 1000f,
					main.getHeight() * 2 / 100, main.getHeight() * (counter++)
							/ 50 - dY, main.getHeight(),
					("FPS: " + Gdx.graphics.getFramesPerSecond()), Align.left,
					.1f, .1f, .1f);
			Util.drawFont(batch, main.r.font, 20 * main.getHeight() / 1000f,
					main.getHeight() * 2 / 100, main.getHeight() * (counter++)
							/ 50 + dY, main.getHeight(), ("VisibleTiles: "
							+ TileRenderer2D.getVisibleTiles()), Align.left,
					.1f, .1f, .1f);
			Util.drawFont(batch, main.r.font, 20 * main.getHeight() / 1000f,
					main.getHeight() * 2 / 100, main.getHeight() * (counter++)
							/ 50 + dY, main.getHeight(), ("RenderCalls: "
							+ batch.renderCalls), Align.left, .1f, .1f, .1f);
			// Integer division by 100000 truncates to tenths before the /10.0, so 12345678 shows
			// as 12.3. That matches the Ms label when the value is in nanoseconds.
			Util.drawFont(batch, main.r.font, 20 * main.getHeight() / 1000f,
					main.getHeight() * 2 / 100, main.getHeight() * (counter++)
							/ 50 + dY, main.getHeight(), ("RenderTimeMs: "
							+ tempRenderTime / 100000L / 10.0),
					Align.left, .1f, .1f, .1f);

			Util.drawFont(batch, main.r.font, 20 * main.getHeight() / 1000f,
					main.getHeight() * 2 / 100, main.getHeight() * (counter++)
							/ 50 + dY, main.getHeight(), ("ZoomLevel: "
							+ main.g.tileWorld.getZoomLevel()), Align.left, .1f,
					.1f, .1f);

			// Skips one row, leaving a gap before the map values.
			counter++;// empty placeholder...

			Util.drawFont(batch, main.r.font, 20 * main.getHeight() / 1000f,
					main.getHeight() * 2 / 100, main.getHeight() * (counter++)
							/ 50 + dY, main.getHeight(), ("MapX: "
							+ (float) main.g.tileWorld.getMapPosition()
									.getMapPosX()), Align.left, .1f, .1f, .1f);
			Util.drawFont(batch, main.r.font, 20 * main.getHeight() / 1000f,
					main.getHeight() * 2 / 100, main.getHeight() * (counter++)
							/ 50 + dY, main.getHeight(), ("MapY: "
							+ (float) main.g.tileWorld.getMapPosition()
									.getMapPosY()), Align.left, .1f, .1f, .1f);
			Util.drawFont(batch, main.r.font, 20 * main.getHeight() / 1000f,
					main.getHeight() * 2 / 100, main.getHeight() * (counter++)
							/ 50 + dY, main.getHeight(), ("MapH: "
							+ (float) main.g.tileWorld.getMapPosition()
									.getVisibleMapH()), Align.left, .1f, .1f,
					.1f);
			Util.drawFont(batch, main.r.font, 20 * main.getHeight() / 1000f,
					main.getHeight() * 2 / 100, main.getHeight() * (counter++)
							/ 50 + dY, main.getHeight(), ("DScale: "
							+ (float) main.g.tileWorld.getDrawScale()),
					Align.left, .1f, .1f, .1f);
		}
	}

}
