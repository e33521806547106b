/*
 * Draws a full-width status banner. It reads "recording stopped" with a restart button when the
 * service is inactive, asks to activate GPS when GPS is off, and otherwise shows "searching" with
 * animated dots while there is no fix. getAnimationAlpha steps a shared alphaTime each frame to
 * fade the banner in or out, and update advances the dots every 500. GUI routes touches here, and
 * they act only while the stopped banner is shown.
 */
package com.obdelin.gps.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.obdelin.gps.Main;
import com.obdelin.gps.gui.ImageButton;
import com.obdelin.gps.gui.T;
import com.obdelin.gps.gui.Util;

public class GPSInfo {
	
	public GPSInfo(Main main) {
		this.start = new ImageButton(2, 1, true);
		this.main = main;
	}

	/**
	 * Shown in turn through pIndex to animate the searching text.
	 */
	private String[] dots = { "", ".", "..", "..." };
	private int wait = 0;
	private int pIndex = 0;
	/**
	 * Held between 0 and 1; with steps of 0.2, a full fade takes five steps.
	 */
	private float alphaTime = 1.0f;

	private Main main;
	private ImageButton start;

	public void render(SpriteBatch batch) {
		// The batch alpha is swapped for the fade value and restored at the end, so later drawing
		// isn't faded.
		Color last_color = batch.getColor();
		float last_a = last_color.a;
		
		last_color.a = getAnimationAlpha();
		batch.setColor(last_color);
		
		// For a 1080x1920 screen: width 1048, height 147, x 16, and y 1920-318=1602.
		int width = main.getWidth() - main.getHeight() * 17 / 1000;
		int height = main.getHeight() * 77 / 1000;
		int x = main.getWidth() / 2 - width / 2;
		int y = main.getHeight() - height * 217 / 100;
		
		if (!main.a.isServiceActive()){
			Util.drawButton(main.r, batch, x, y, width, height, 1, 2);
			Util.drawFont(batch, main.r.font, 19f * main.getHeight() / 1000,
					0, y + height * 39 / 100, main.getWidth(),
					T.get("recordingStopped"),
					Align.center);
			int margin = height * 9/ 100;
			
			// A square button at the right end of the banner, inset by a margin of 9% of banner
			// height on each side.
			start.x = x + width - height + margin;
			start.y = y + margin;
			start.h = start.w = height - margin * 2;
			
			start.renderWCustomSize(batch, main);
			
		}else if (!main.a.isGPSEnabled()) {
			Util.drawButton(main.r, batch, x, y, width, height, 1, 2);
			Util.drawImage(main.r.icons, batch, x, y, height, height, 0, 256,
					256, 256, 0f, .61f);
			Util.drawFont(batch, main.r.font, 23f * main.getHeight() / 1000,
					0, y + height * 38 / 100, main.getWidth(),
					T.get("activateGPS"),
					Align.center);
		} else if (!hasGpsFix() || getAnimationAlpha() > 0) {
			Util.drawButton(main.r, batch, x, y, width, height, 1, 2);
			Util.drawImage(main.r.icons, batch, x, y, height, height, 256, 256,
					256, 256, 0f, .54f);
			
			GlyphLayout gLy = Util.drawFont(batch, main.r.font, 23f * main.getHeight() / 1000,
					0, y + height * 38 / 100, main.getWidth(),
					T.get("searchingGPS"),
					Align.center);
			
			// The dots start at screen centre plus half the centred text width, so they follow the
			// text without moving it.
			Util.drawFont(batch, main.r.font, 23f * main.getHeight() / 1000,
					main.getWidth()*50/100 + (int)gLy.width/2, y + height * 38 / 100, main.getWidth(),
					dots[pIndex],
					Align.left);
			
			
			
		}
		
		last_color.a = last_a;
		batch.setColor(last_color);
	}

	private boolean hasGpsFix() {
		// A fix counts as present while the time since the last one is below Data's timeout.
		return (main.g.tileWorld.getTimeSinceLastGPSFix() < this.main.g.data
				.getTimeUntilGPSTimeout());
	}

	private float getAnimationAlpha() {
		
		// An open dialog also fades the banner out.
		if (main.g.dialogs.dialogOpen() || hasGpsFix())
			alphaTime -= 0.2f;
		else
			alphaTime += 0.2f;

		if (alphaTime < 0)
			alphaTime = 0;

		if (alphaTime > 1)
			alphaTime = 1;
		
		return alphaTime;
	}

	public void update(long deltaTime) {

		wait += deltaTime;

		if (wait >= 500) {
			// Keeping the remainder carries extra time forward, e.g. 620 becomes 120. A single
			// call never advances more than one dot.
			wait %= 500;
			pIndex++;
			pIndex %= 4;
		}
	}

	// The restart button only takes touches while the stopped banner shows it.
	boolean touchDown(int x, int y) {
		return !main.a.isServiceActive() && start.touchDown(x, y);
	}


	boolean touchUp(int x, int y) {
		if(!main.a.isServiceActive() && start.touchUp(x, y)){
			main.a.restartService();
			return true;
		}
		return false;
	}

}
