package com.obdelin.gps;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.obdelin.gps.game.Game;

/**
 * The game's ApplicationListener: owns the resources, the game and the y-down camera, and hands
 * touches on to the game.
 */
public class Main extends ApplicationAdapter implements InputProcessor
{
	public AndroidInterface a;
	public ResourceManager r;
	public Game g;
	private final String language;
	private SpriteBatch batch;
	private OrthographicCamera camera;
	private long lastFrameTime, renderTime;

	public Main(AndroidInterface a, String language)
	{
		this.a = a;
		this.language = language;
	}

	public int getWidth()
	{
		return Gdx.graphics.getWidth();
	}

	public int getHeight()
	{
		return Gdx.graphics.getHeight();
	}

	@Override
	public void create()
	{
		r = new ResourceManager();
		r.loadImages(language);
		// y grows downward, as the flipped font and every Util draw expect.
		camera = new OrthographicCamera();
		camera.setToOrtho(true, getWidth(), getHeight());
		batch = new SpriteBatch();
		// The launcher's loader thread waits on this lock, so it replays the cache file only after
		// the save is loaded.
		synchronized (this)
		{
			g = new Game(this);
			g.load();
		}
		Gdx.input.setInputProcessor(this);
		lastFrameTime = System.currentTimeMillis();
	}

	@Override
	public void render()
	{
		// renderTime is set only after batch.end, so g.render always receives the previous frame's
		// duration in nanoseconds, and 0 on the first frame.
		long start = System.nanoTime();
		long now = System.currentTimeMillis();
		// Elapsed milliseconds since the last frame; the first frame measures from the end of
		// create.
		g.update(now - lastFrameTime);
		lastFrameTime = now;
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		camera.update();
		batch.setProjectionMatrix(camera.combined);
		// Game.render leaves the batch begun.
		g.render(batch, renderTime);
		batch.end();
		renderTime = System.nanoTime() - start;
	}

	@Override
	public void resize(int width, int height)
	{
		// The camera is rebuilt y-down at the new size, or a resize would undo the flip set in
		// create.
		camera.setToOrtho(true, width, height);
		g.tileWorld.resize(width, height);
		g.resize();
	}

	@Override
	public void pause()
	{
		// The game state is written on every pause, the last call the app is sure to get before
		// going to the background.
		g.save();
	}

	@Override
	public void dispose()
	{
		g.dispose();
	}

	/**
	 * @return true when no dialog was open to close, so the activity may finish
	 */
	public boolean onBackPressed()
	{
		return !g.dialogs.onBackPressed();
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button)
	{
		g.touchDown(screenX, screenY, pointer);
		// Returning true marks every touch as handled by the game.
		return true;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button)
	{
		g.touchUp(screenX, screenY, pointer);
		return true;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer)
	{
		g.touchDragged(screenX, screenY, pointer);
		return true;
	}

	@Override
	public boolean scrolled(float amountX, float amountY)
	{
		// Only the vertical amount is used, cut to an int, so a fractional step such as 0.5
		// becomes 0.
		g.scrolled((int) amountY);
		return true;
	}

	@Override
	public boolean keyDown(int keycode)
	{
		return false;
	}

	@Override
	public boolean keyUp(int keycode)
	{
		return false;
	}

	@Override
	public boolean keyTyped(char character)
	{
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY)
	{
		return false;
	}
}
