/*
 * A Button showing a text label over a drawn button frame, with a smaller press growth (maxScale
 * 1.07). The font size follows h and shrinks with 1/getScale. Big-text mode uses 50% of h at 29%
 * down instead of 30% at 38%.
 */
package com.obdelin.gps.gui;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.obdelin.gps.Main;

public class TextButton extends Button {
	private String text;
	private boolean bigText;

	public TextButton(String text) {
		this.text = text;
		this.maxScale = 1.07f;
	}

	public void render(SpriteBatch batch, Main main) {
		Util.drawButton(main.r, batch, x, y, w, h, 2,2, 1f / this.getScale(), false, 1);
		if (this.bigText) {
			Util.drawFont(batch, main.r.font, h * (1f / this.getScale()) * 50f / 100f,
					x, y + h * 29 / 100, w, text);
		} else {
			Util.drawFont(batch, main.r.font, h * (1f / this.getScale()) * 30f / 100f,
					x, y + h * 38 / 100, w, text);
		}
	}

	public void centerX(Main main) {
		// Uses the current w, so set the width before centring.
		x = main.getWidth() / 2 - w / 2;
	}

	public void setBigTextMode() {
		this.bigText = true;
	}
	
	public void setText(String text){
		this.text = text;
	}
}
