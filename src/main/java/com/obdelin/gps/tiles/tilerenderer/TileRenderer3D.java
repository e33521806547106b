/*
 * Draws a 15 by 15 grid of one OBJ tile model in 3D. The constructor needs a running Gdx graphics
 * context. Call render once per frame and dispose once at the end. The grid is baked into a
 * ModelCache that is rebuilt at most every five seconds. Meanwhile the camera bobs up and down on
 * a sine wave.
 */
package com.obdelin.gps.tiles.tilerenderer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelCache;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.math.Vector3;
import com.obdelin.gps.Main;

public class TileRenderer3D{
	private PerspectiveCamera camera;
	private ModelBatch modelBatch;
	private ModelCache modelCache;
	private Environment environment;
	private ModelInstance tile;
	/**
	 * Starts at 0, so the first render always builds the cache.
	 */
	private long lastTimeCached = 0;
	private Main main;
	
	public TileRenderer3D(Main main){
		this.main = main;
		
		createCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		environment = new Environment();
		environment.set(new ColorAttribute(ColorAttribute.AmbientLight, 0.4f, 0.4f, 0.4f, 1f));
        environment.add(new DirectionalLight().set(0.7f, 0.7f, 0.7f, -20f, -20f, -20f));
        
		modelBatch = new ModelBatch();
		modelCache = new ModelCache();
		
		// The position given here is discarded, because each cache rebuild resets the transform.
		tile = new ModelInstance(ModelLoader.loadObjModel("models/tile1.obj"), 150, 150, 0);
	}
	
	private void createCamera(int width, int height) {
        camera = new PerspectiveCamera(70, width, height);
        camera.near = 0.1f;
        camera.far = 2000f;
        camera.position.set(0, 0, 10f);
        camera.lookAt(0, 0, 0f);
        camera.update();
    }
	
	public void render() {
        clearOpenGL();
        
        renderModelBatch();
    }
	
	private void renderModelBatch() {
		// sin(ms/200) swings the camera's y between -1 and 1, repeating about every 1257 ms.
		float cameraChange = (float)Math.sin(System.currentTimeMillis()/200d);
		camera.position.set(camera.position.x, cameraChange, camera.position.z);
		camera.update();
		
		// rebuild the cache at most every 5s
        if (System.currentTimeMillis()-lastTimeCached > 5000){
        	modelCache.begin();
			
        	// setToRotation replaces the whole transform, so each rebuild starts from a clean 90°
        	// turn about X before scaling by half.
        	tile.transform.setToRotation(Vector3.X, 90);
        	tile.transform.scale(.5f, .5f, .5f);
			int size = 15;
        	for (int i = 0; i < 225; i++){
        		// i/size picks the row and i%size picks the column, each from -7 to 7; for
        		// example, i = 16 gives (-6, -6). setTranslation keeps the rotation and scale, and
        		// each add takes the current transform, so one instance yields 225 placements.
        		tile.transform.setTranslation(-7+i/size,-7+i%size, 0);
        		modelCache.add(tile);
        	}
        	
        	modelCache.end();
        	lastTimeCached = System.currentTimeMillis();
        }
        
        modelBatch.begin(camera);
        modelBatch.render(modelCache, environment);
        modelBatch.end();
    }

    private void clearOpenGL() {
    	Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
    }
    
    public void dispose(){
        modelBatch.dispose();
        
        modelCache.dispose();
        // The model was loaded here, so it is freed here together with the batch and the cache.
        tile.model.dispose();
    }
}
