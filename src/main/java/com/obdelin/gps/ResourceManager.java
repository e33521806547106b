/*
 * Loads the game's font, strings and textures through libGDX. loadImages sets the static isLoading
 * flag, generates the font, loads strings for the given language and pulls named regions from one
 * atlas. It then loads the world texture and four tile textures, all with linear filtering, and
 * clears the flag. The loaded assets stay in public fields for other code to read.
 */
package com.obdelin.gps;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator.FreeTypeFontParameter;
import com.obdelin.gps.gui.T;
import com.obdelin.gps.gui.Util;

public class ResourceManager 
{
	public Texture[] tiles;
	public Texture world;
	public TextureRegion colors, buttons, icons, shadow, dialog, xpbar, xpbar2;
	public BitmapFont font;
	/**
	 * Static so that it can be read without an instance; it stays true if loading throws before
	 * the end of loadImages.
	 */
	public static boolean isLoading = true;
	public static boolean error = false;

	void loadImages(String language) 
	{
		isLoading = true;
		
		loadFont();

		T.create(language); // only load needed string
		TextureAtlas atlas = new TextureAtlas(Gdx.files.internal("drawable/atlas.atlas"));
		for(Texture t: atlas.getTextures()) t.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		colors = atlas.findRegion("colors");
		buttons = atlas.findRegion("buttons");
		icons = atlas.findRegion("icons");
		shadow = atlas.findRegion("shadow");
		dialog = atlas.findRegion("dialog");
		xpbar = atlas.findRegion("xpbar");
		xpbar2 = atlas.findRegion("xpbar2");

		world = new Texture(Gdx.files.internal("drawable/world_2.png"));
		world.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		
		// Loads drawable/tile0.png through drawable/tile3.png into indexes 0 to 3.
		tiles = new Texture[4];
		for(int i = 0; i < 4; i++) 
		{
			tiles[i] = new Texture(Gdx.files.internal("drawable/tile"+i+".png"));
			tiles[i].setFilter(TextureFilter.Linear, TextureFilter.Linear);
		}
		
		isLoading = false;
	}
	
	private void loadFont() 
	{
		FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("font.ttf"));
		FreeTypeFontParameter parameter = new FreeTypeFontParameter();
		parameter.size = Util.schrifth;
		parameter.characters = Util.FONT_CHARACTERS;
		// Flipped glyphs are needed when drawing uses a y-down coordinate system.
		parameter.flip = true;
		parameter.minFilter = TextureFilter.Linear;
		parameter.magFilter = TextureFilter.Linear;
		font = generator.generateFont(parameter);
		// The generator is disposed once the font has been generated, because the font does not
		// need it afterwards.
		generator.dispose();
		font.setUseIntegerPositions(false); 
	}
}
