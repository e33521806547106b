/*
 * Tracks a rectangular touch target. touchDown records a press inside the bounds and its start
 * time, touchUp reports a completed tap and clears the press on every path, and isLongPress fires
 * once after the press has lasted the given time. getScale moves a size factor one step per call,
 * toward maxScale or back toward minScale, so it is meant to be called once per drawn frame.
 */
package com.obdelin.gps.gui;

public class Button {
	public static int defaultButtonSize = 100;
	public int x, y, w, h;
	public boolean isPressed = false, isSwitch = false;
	private long touchTime = 0;
	private float scale = 1;
	protected float minScale = 1;
	protected float maxScale = 1.12f;

	public Button(){
		this.w = defaultButtonSize;
		this.h = defaultButtonSize;
	}
	
	public static void setDefaultButtonSize(int size){
		defaultButtonSize = size;
	}
	
	public boolean isLongPress(long time){
		// A long press consumes the press: isPressed is cleared, so the same hold reports only
		// once and the following touchUp returns false.
		boolean longPress = System.currentTimeMillis()-touchTime > time && isPressed;
		if(longPress){
			this.isPressed = false;
		}
		return longPress;
	}

	public boolean touchDown(int touchX, int touchY){
		if(touchX >= this.x && touchY >= this.y && touchX <= this.x+this.w && touchY <= this.y+this.h){
			touchTime = System.currentTimeMillis();
			this.isPressed = true;
			return true;
		}
		return false;
	}
	
	public boolean touchUp(int touchX, int touchY){
		if(!isSwitch){
			if(touchX >= this.x && touchY >= this.y && touchX <= this.x+this.w && touchY <= this.y+this.h && isPressed){
				this.isPressed = false;
				return true;
			}
		}else{
			// A switch accepts a release anywhere in its vertical band and ignores x, so the
			// finger may slide sideways off it.
			if(touchY >= this.y && touchY <= this.y+this.h && isPressed){
				this.isPressed = false;
				return true;
			}
		}
		this.isPressed = false;
		return false;
	}
	
	public float getScale(){
		if(!isPressed && scale > minScale){
			// Shrinking closes a third of the gap to minScale per call. Growing adds a fifth of
			// the gap to maxScale plus 0.01, e.g. 1 becomes 1.034 with maxScale 1.12.
			scale -= (scale-minScale)/3;
		}else if(scale < maxScale){
			scale += (maxScale-scale)/5 + 0.01f;
		}
		return scale;
	}
}
