/*
 * Lays out and draws the HUD: options, zoom, recenter and info buttons, the GPS banner, a level
 * badge and an XP bar. calculateLevel turns Data's tile count into a level and progress, which
 * render reads. update applies held zoom buttons on every call and toggles the debug overlay on a
 * long press. The touch methods pass events to the buttons in order, and touchUp opens dialogs or
 * recenters the map.
 */
package com.obdelin.gps.game;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.obdelin.gps.Main;
import com.obdelin.gps.gui.ImageButton;
import com.obdelin.gps.gui.Util;

class GUI {

	private Main main;

	private int xpCounter = 0;
	private int level = 1;

	private ImageButton options;
	private ImageButton zoomIn;
	private ImageButton zoomOut;
	private ImageButton zoomGPS;
	private ImageButton info;

	private GPSInfo gpsInfo;

	GUI(Main main) {

		this.main = main;
		this.gpsInfo = new GPSInfo(main);
		options = new ImageButton(0, 1);
		zoomIn = new ImageButton(2, 0);
		zoomOut = new ImageButton(3, 0);
		zoomGPS = new ImageButton(1, 0);
		info = new ImageButton(1, 1);
	}

	void render(SpriteBatch batch) {
		// Positions are recomputed every frame with options.h as the shared size, so the row
		// follows screen size with 10% gaps.
		options.y = options.h / 10;
		zoomIn.y = main.getHeight() - options.h * 11 / 10;
		zoomOut.y = main.getHeight() - options.h * 11 / 10;
		zoomGPS.y = main.getHeight() - options.h * 11 / 10;
		info.y = main.getHeight() - options.h * 11 / 10;

		options.x = main.getWidth() - options.h * 11 / 10;
		zoomGPS.x = main.getWidth() - options.h * 11 / 10;
		zoomIn.x = main.getWidth() - options.h * 22 / 10;
		zoomOut.x = main.getWidth() - options.h * 33 / 10;
		info.x = options.h / 10;

		options.render(batch, main);
		zoomGPS.render(batch, main);
		zoomIn.render(batch, main);
		zoomOut.render(batch, main);
		info.render(batch, main);

		this.gpsInfo.render(batch);

		// Shifts the badge and bar by half a percent of height; the shift is reset to 0,0 at the
		// end.
		Util.translateCamera(main.getHeight() / 200, main.getHeight() / 200);

		this.drawXPBar(batch, main);
		Util.drawImage(main.r.buttons, batch, 0, 0, main.getHeight() / 12,
				main.getHeight() / 12, 768, 256, 256, 256);

		// Divides before multiplying: a height of 1920 gives 160*7 = 1120.
		int factor = main.getHeight() / 12 * 7;

		int fontSize;
		// Levels of two or more digits get a smaller font and a different offset to fit the badge.
		if (xpLevel() < 10)
			fontSize = factor / 14;
		else
			fontSize = factor / 18;

		int translate;
		if (xpLevel() < 10)
			translate = factor / 25;
		else
			translate = factor / 22;
		Util.drawFont(batch, main.r.font, fontSize, factor / 220, translate,
				factor / 8 + factor / 80, "" + xpLevel());

		factor = main.getHeight() * 60 / 100;
		String xpAnzahlNaechstesLevel = xpAnzahl() + "/" + xpForNextLevel();

		fontSize = factor / 24;
		translate = factor / 19;
		int textX = 0;
		int textWidth = factor / 2 - factor / 160;

		// A requirement of five or more digits gets a smaller font.
		if (xpForNextLevel() > 9999) {
			fontSize = factor / 26;
			translate = factor / 18;
		}

		Util.drawFont(batch, main.r.font, fontSize, textX, translate,
				textWidth, xpAnzahlNaechstesLevel);

		Util.translateCamera(0, 0);
	}

	private void drawXPBar(SpriteBatch batch, Main main) {
		int factor = main.getHeight() * 60 / 100;

		int translate = factor / 12;
		int translate2 = factor / 40;

		int barWidth = factor / 2 - factor / 6;
		int barHeight = factor / 7 - factor / 20;
		Util.drawImage(batch, main.r.xpbar, translate, translate2, barWidth,
				barHeight);

		// Filled fraction, capped at 1; 50 of 200 gives 0.25.
		float anteil = (float) xpAnzahl() / xpForNextLevel();
		if (anteil > 1)
			anteil = 1;

		translate = factor / 9;
		translate2 = factor / 24;
		barWidth = factor / 2 - (int) (factor / 4.5f);
		barHeight = factor / 7 - factor / 11;

		Util.drawImage(batch, main.r.xpbar2, translate, translate2,
				(int) (barWidth * anteil), barHeight);
	}

	/**
	 * The sum of xpForNextLevel over levels 1 to 99: 2500 for levels 1 to 5 plus 540500 for levels
	 * 6 to 99. This lets the loop start directly at 100.
	 */
	private final long xpNeededForLevel100 = 543000;

	/**
	 * Index 0 is never read, since level is at least 1.
	 */
	private final int[] reqXP = { 0, 100, 200, 400, 800, 1000 };

	/**
	 * Example: 350 tiles. Level 1 takes 100, leaving 250; level 2 takes 200, leaving 50; level 3
	 * needs 400, so the result is level 3 with 50 XP.
	 */
	void calculateLevel(final long collectedTilesTemp) {
		long collectedTiles = collectedTilesTemp;

		level = 1;
		xpCounter = 0;

		if (collectedTiles >= xpNeededForLevel100) {
			level = 100;
			collectedTiles -= xpNeededForLevel100;
		}

		while (collectedTiles >= xpForNextLevel()) {
			collectedTiles -= xpForNextLevel();
			level++;
		}
		xpCounter = (int) collectedTiles;
	}

	private int xpLevel() {
		return level;
	}

	private int xpAnzahl() {
		return xpCounter;
	}

	private int xpForNextLevel() {
		// Above level 5 each level needs 100 more: level 6 needs 1100 and level 10 needs 1500.
		return xpLevel() <= 5 ? reqXP[xpLevel()] : 1000 + (xpLevel() - 5) * 100;
	}

	void update(long deltaTime) {
		if (zoomIn.isPressed) {
			main.g.tileWorld.stopAutoMoveZoom();
			// Applied on every update while held; 0.956938 is about 1/1.045, so equal steps in and
			// out cancel.
			main.g.tileWorld.zoom(1.045f);
		}

		if (zoomOut.isPressed) {
			main.g.tileWorld.stopAutoMoveZoom();
			main.g.tileWorld.zoom(0.956938f);
		}

		gpsInfo.update(deltaTime);

		if (info.isLongPress(1500)) {
			Debugger.show = !Debugger.show;
		}
	}

	boolean touchDown(int x, int y, int pointer) {
		// Short-circuit: the first button that claims the touch ends the check, and gpsInfo is
		// asked last.
		return options.touchDown(x, y) || zoomGPS.touchDown(x, y)
				|| zoomIn.touchDown(x, y) || zoomOut.touchDown(x, y)
				|| info.touchDown(x, y) || gpsInfo.touchDown(x, y);
	}

	boolean touchUp(int x, int y, int pointer) {
		if (options.touchUp(x, y)) {
			main.g.dialogs.optionsDialog.open();
		} else if (zoomGPS.touchUp(x, y)) {
			this.main.g.tileWorld.moveMapToGPSPosition();
		} else if (zoomIn.touchUp(x, y) || zoomOut.touchUp(x, y)) {

		} else if (info.touchUp(x, y)) {
			main.g.dialogs.infoDialog.open();
		} else if(gpsInfo.touchUp(x, y)){

		}else {
			return false;
		}
		return true;
	}

	boolean touchDragged(int x, int y, int pointer) {
		// A drag counts as handled while any of the five buttons is pressed; the banner's restart
		// button is not checked.
		return options.isPressed || zoomGPS.isPressed || zoomIn.isPressed
				|| zoomOut.isPressed || info.isPressed;
	}

}
