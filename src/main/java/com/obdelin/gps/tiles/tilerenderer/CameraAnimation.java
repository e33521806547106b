/*
 * Moves a MapPosition toward a target x/y and, optionally, a target visible map height, easing it
 * there over repeated calls. startAnimation copies the current position into private fields and
 * marks the animation active. Each tick moves those copies a fifth of the way to the target and
 * writes them back to the MapPosition. When the remaining distance is small enough for the current
 * zoom, the animation marks itself inactive.
 */
package com.obdelin.gps.tiles.tilerenderer;

import com.obdelin.gps.tiles.MapPosition;

public class CameraAnimation{
	
	private boolean isActive = false;
	
	private MapPosition mapPosition;
	/**
	 * These are the animation's own copies of the position, written back on every tick, so changes
	 * made to the MapPosition elsewhere during an animation are overwritten.
	 */
	private double endVisibleMapH, mapX, mapY, visibleMapH, endMapX, endMapY;
	
	/**	animates the "camera" (mapPosition) */
	public CameraAnimation(MapPosition mapPosition){	
		this.mapPosition = mapPosition;
	}
	
	/**	starts the animation from previous local position to endX|endY with no visible change to zoom */
	public void startAnimation(double endX, double endY){
		startAnimation(endX, endY, 0);
	}
	
	/**	starts the animation from previous local position to endX|endY with visible change to the zoom-factor based on newVisibleMapH (0 keeps the current zoom) */
	public void startAnimation(double endX, double endY, double newVisibleMapH){
		mapX = mapPosition.getMapPosX();
		mapY = mapPosition.getMapPosY();
		visibleMapH = mapPosition.getVisibleMapH();
		
		endMapX = endX;
		endMapY = endY;
		endVisibleMapH = newVisibleMapH;
		
		isActive = true;
	}
	
	public boolean isActive(){
		return isActive;
	}
	
	/**
	 * Does not check isActive itself. Each call closes 20% of the remaining gap, so the gap
	 * shrinks by a factor of 0.8 per tick; x from 0 toward 10 goes 2, 3.6, 4.88.
	 */
	public void tick(){
		double incX = endMapX - mapX;
		double incY = endMapY - mapY;
		double incZoom = endVisibleMapH - visibleMapH;
		
		mapX += incX / 5.0;
		mapY += incY / 5.0;
		if (endVisibleMapH != 0){
			visibleMapH += incZoom / 5.0;
		}
		mapPosition.setMapPosX(mapX);
		mapPosition.setMapPosY(mapY);
		if (endVisibleMapH != 0){
			mapPosition.setVisibleMapH(visibleMapH);
		}
		
		// The stop tolerance tightens as the visible height gets smaller: 0.01 above 0.1, 0.0001
		// above 0.001, otherwise 0.0000001.
		if (mapPosition.getVisibleMapH() > 0.1){
			if (	 Math.abs(endMapX - mapX) < 0.01f
				  && Math.abs(endMapY - mapY) < 0.01f
				  && ((Math.abs(endVisibleMapH - visibleMapH) < 0.01f) || endVisibleMapH == 0)){
				isActive = false;
			}
		}else if (mapPosition.getVisibleMapH() > 0.001){
			if (	 Math.abs(endMapX - mapX) < 0.0001f
					  && Math.abs(endMapY - mapY) < 0.0001f
					  && ((Math.abs(endVisibleMapH - visibleMapH) < 0.0001f) || endVisibleMapH == 0)){
					isActive = false;
				}
		}else{
			if (	 Math.abs(endMapX - mapX) < 0.0000001f
					  && Math.abs(endMapY - mapY) < 0.0000001f
					  && ((Math.abs(endVisibleMapH - visibleMapH) < 0.0000001f) || endVisibleMapH == 0)){
					isActive = false;
				}
		}		
	}
	
	/**
	 * Ends the animation and returns true only if it is already within 0.001 of the target
	 * position and 0.01 of the target height; otherwise it keeps running and returns false.
	 */
	public boolean stopAnimation(){
		if (	 Math.abs(endMapX - mapX) < 0.001f
			  && Math.abs(endMapY - mapY) < 0.001f
			  && ((Math.abs(endVisibleMapH - visibleMapH) < 0.01f) || endVisibleMapH == 0)){
			isActive = false;
			return true;
		}else{
			return false;
		}
	}
}
