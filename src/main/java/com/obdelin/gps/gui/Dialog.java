/*
 * Draws a window centred on the screen, sized in percent of screen height, that animates open and
 * closed. update moves an animation counter toward maxAnimation while open and back to zero while
 * closed. render derives the size, the fade and the dimmed backdrop from that counter and places
 * the close button. The touch handlers test against the bounds set by the last render. A tap on
 * the close button closes the dialog, and so does a press and release that both fall outside the
 * panel area.
 */
package com.obdelin.gps.gui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.obdelin.gps.Main;

public class Dialog {
	protected String title = "";
	protected int x, y, w, h, maxW, maxH, leisteH; //maxW, maxH in % of the screen height
	private boolean isOpen = false;
	protected boolean close2Pressed = false;
	private int animation = 0;
	private final int maxAnimation = 150;
	protected boolean updateAlways = false;
	protected Button close;
	private final int aDivisor = 25;
	
	public Dialog(String title, int sizeX, int sizeY){
		this.title = title;
		maxW = sizeX;
		maxH = sizeY;
		close = new Button();
	}
	
	protected void setTitle(String title){
		this.title = title;
	}
	
	public boolean isVisible(){
		// Stays true while the closing animation runs down, so callers keep rendering the
		// fade-out.
		return this.isOpen() || animation > 0;
	}
	
	public boolean isOpen(){
		return isOpen;
	}
	
	public void open(){
		isOpen = true;
	}
	
	public void close(){
		isOpen = false;
	}
	
	public float getAnimationAlpha(){
		// Opacity rises twice as fast as the counter and reaches 1 at half of maxAnimation, e.g.
		// 75 of 150.
		float alpha = (1f*animation*2/maxAnimation);
		if(alpha > 1f){
			alpha = 1f;
		}
		return alpha;
	}
	
	public float getAnimationValue(){
		return (float)animation/maxAnimation;
	}
	
	public double getAnimationProgress(){
		// The sine climbs past 1, peaking at 1.27 around 70% of maxAnimation, and ends near 0.99
		// when fully open.
		return Math.sin(animation*Math.PI*0.715f/maxAnimation)*1.27f;
	}

	public void render(Main main, SpriteBatch batch){
		Color color = batch.getColor();
		float oldAlpha = color.a;
		
		// Only 1/aDivisor of the size follows the progress curve and the rest is fixed. For
		// example, with height 1000 and maxW 80 the width is 768 when closed, about 809 at the
		// peak and about 800 when open.
		w = (int)(main.getHeight()*maxW/100*getAnimationProgress()/aDivisor + main.getHeight()*maxW/100*(aDivisor-1)/aDivisor);
		h = (int)(main.getHeight()*maxH/100*getAnimationProgress()/aDivisor + main.getHeight()*maxH/100*(aDivisor-1)/aDivisor);
		// Screens more than 1.9 times taller than wide get a 10% smaller dialog.
		if((float)main.getHeight()/main.getWidth() > 1.9f){
			w = w*9/10;
			h = h*9/10;
		}
		x = main.getWidth()/2-w/2;
		y = main.getHeight()/2-h/2;
		leisteH = w/8;
		
		color.a = 0.4f*animation/maxAnimation;
		batch.setColor(color);
		Util.fillRect(batch, main.r.colors, 0, 0, main.getWidth(), main.getHeight(), (byte) 0, 0);
		
		color.a = this.getAnimationAlpha();
		batch.setColor(color);
		
		// The frame is drawn 10% wider than the content and shifted left by xM, e.g. w 800 gives
		// wP 880 and xM 40-10=30.
		int wP = w*11/10, xM = (wP-w)/2 - wP*12/1000;
		// hTop is one third of the frame texture's height, scaled to the drawn width. The
		// texture's top, middle and bottom thirds are drawn with only the middle stretched.
		int hTop = (main.r.dialog.getRegionHeight()/3*wP/main.r.dialog.getRegionWidth());
		
		Util.drawImage(batch, main.r.dialog, (int)(x-xM), y, wP, hTop, 0, 0, 100, 100f/3f);
		Util.drawImage(batch, main.r.dialog, (int)(x-xM), y+hTop, wP, h-hTop*2, 0, 100f/3f, 100, 100f/3f*2f);
		Util.drawImage(batch, main.r.dialog, (int)(x-xM), y+h-hTop, wP, hTop, 0, 100f/3f*2f, 100, 100);
		
		close.x = (int) (x-xM + wP * 8.3f/10f);
		close.y = y + wP*45/1000;
		close.w = wP*95/1000; close.h = wP*95/1000;
		Util.drawImage(main.r.buttons, batch, close.x, close.y, close.w, close.h, 0, 512, 256, 256, 0, 1.2f/close.getScale());
		
		Util.drawFont(batch, main.r.font, wP/17f, x, y + wP*70/1000, w, this.title);
		
		color.a = oldAlpha;
		batch.setColor(color);
	}
	
	public void touchDown(int touchX, int touchY){
		close.touchDown(touchX, touchY);
		// The outside test also counts a strip 6% of w tall inside the y+h edge. touchUp closes
		// only if the release is outside as well.
		if(touchX < x || touchX > x+w || touchY < y || touchY > y+h-6*w/100){
			this.close2Pressed = true;
		}
	}
	
	public void touchUp(int touchX, int touchY){
		if(close.touchUp(touchX, touchY)){
			close();
		}
		if((touchX < x || touchX > x+w || touchY < y || touchY > y+h-6*w/100) && this.close2Pressed){
			close();
		}
		this.close2Pressed = false;
	}
	
	public void touchDragged(int touchX, int touchY){}
	
	public void update(long deltaTime){
		if(this.isOpen && animation < this.maxAnimation){
			// Clamping keeps animation within 0..maxAnimation, which the alpha and progress
			// getters rely on.
			animation += deltaTime;
			if(animation > this.maxAnimation){
				animation = this.maxAnimation;
			}
		}else if(!this.isOpen && animation > 0){
			animation -= deltaTime;
			if(animation < 0){
				animation = 0;
			}
		}
	}
	
	public boolean updateAlways(){
		return this.updateAlways;
	}
}
