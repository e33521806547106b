/*
 * Static helpers that build libGDX Model objects, either loaded from internal asset files or
 * generated as a flat square. Each call creates a new Model.
 */
package com.obdelin.gps.tiles.tilerenderer;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.loader.G3dModelLoader;
import com.badlogic.gdx.graphics.g3d.loader.ObjLoader;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.utils.UBJsonReader;

public class ModelLoader{
	
	/**
	 * Reads a binary g3d model by parsing it with UBJsonReader.
	 */
	public static Model loadModel(String file){
		UBJsonReader jsonReader = new UBJsonReader();
		G3dModelLoader modelLoader = new G3dModelLoader(jsonReader);
		return modelLoader.loadModel(Gdx.files.getFileHandle(file, Files.FileType.Internal));
	}
	
	/**
	 * Loads a Wavefront OBJ file from the internal assets.
	 */
	public static Model loadObjModel(String file){
		com.badlogic.gdx.assets.loaders.ModelLoader<ObjLoader.ObjLoaderParameters> loader = new ObjLoader();
		return loader.loadModel(Gdx.files.internal(file));
	}
	
	/**
	 * Builds a size-by-size square centered on the origin in the XZ plane at y = 0, with its
	 * normal pointing up (+Y). Each corner lies at ±0.5*size, so a size of 2 spans -1 to 1.
	 */
	public static Model createRect(float size, Material material){	
		ModelBuilder modelBuilder = new ModelBuilder();
		modelBuilder.begin();
		MeshPartBuilder bPartBuilder = modelBuilder.part("rect", GL20.GL_TRIANGLES, Usage.Position | Usage.Normal | Usage.TextureCoordinates, material);
		bPartBuilder.rect(-0.5f*size, 0, 0.5f*size, 
                .5f*size, 0, 0.5f*size, 
                .5f*size, 0, -0.5f*size, 
                -0.5f*size, 0, -0.5f*size, 
                0, 1, 0);
		
		return modelBuilder.end();
	}
}
