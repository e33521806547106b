/*
 * A Button drawn as two layers from the shared button sheet in 256-pixel cells. The lower layer is
 * a background cell, at 512,512 when color_blue and otherwise at 0,0. The upper layer is an icon
 * cell at column sX, row sY. getScale is called twice per draw, so the scale moves two steps per
 * frame.
 */
package com.obdelin.gps.gui;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.obdelin.gps.Main;

public class ImageButton extends Button {
	private final int sX, sY;
	private boolean color_blue = false;

	public ImageButton(int sX, int sY){
		this.sX = sX;
		this.sY = sY;
	}
	
	public ImageButton(int sX, int sY, boolean color_blue){
		this.sX = sX;
		this.sY = sY; 
		this.color_blue = color_blue;
	}
	
	public void render(SpriteBatch batch, Main main){
		// Always a square 7.7% of screen height, e.g. 77x77 on a 1000-pixel-high screen.
		// renderWCustomSize keeps the caller's w and h instead.
		w = main.getHeight()*77/1000;
		h = main.getHeight()*77/1000;
		if(this.color_blue){
			Util.drawImage(main.r.buttons, batch, x, y, w, h, 512, 512, 256, 256,0, 1f/getScale());
		}else{
			Util.drawImage(main.r.buttons, batch, x, y, w, h, 0, 0, 256, 256,0, 1f/getScale());
		}
		Util.drawImage(main.r.buttons, batch, x, y, w, h, sX*256, sY*256, 256, 256,0, 1f/getScale());
	}
	
	public void renderWCustomSize(SpriteBatch batch, Main main){
		if(this.color_blue){
			Util.drawImage(main.r.buttons, batch, x, y, w, h, 512, 512, 256, 256,0, 1f/getScale());
		}else{
			Util.drawImage(main.r.buttons, batch, x, y, w, h, 0, 0, 256, 256,0, 1f/getScale());
		}
		Util.drawImage(main.r.buttons, batch, x, y, w, h, sX*256, sY*256, 256, 256,0, 1f/getScale());
	}
}
