/*
 * Owns the game's main parts and ties them into one frame and input cycle. The constructor builds
 * the dialogs, GUI, data, tile world and debugger; render draws them in layer order; and the touch
 * methods send each event to only one of dialogs, GUI or tile world. The tile layer is drawn
 * through an off-screen frame buffer the size of the screen, which resize rebuilds and dispose
 * frees.
 */
package com.obdelin.gps.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.obdelin.gps.Main;
import com.obdelin.gps.game.dialog.Dialogs;
import com.obdelin.gps.tiles.TileWorld;

public class Game {
    Main m;
    public Dialogs dialogs;
    public GUI gui;
    public Data data;
    public TileWorld tileWorld;
    public Debugger debugger;
    private FrameBuffer fbo;

    /**
     * Data must exist before the options dialog can label its buttons, so setButtonText runs only
     * after data is created.
     */
    public Game(Main m) {
        this.m = m;
        dialogs = new Dialogs(m);
        gui = new GUI(m);
        data = new Data(m);
        dialogs.optionsDialog.setButtonText(data);
        tileWorld = new TileWorld(m, m.getWidth(), m.getHeight());
        debugger = new Debugger(m);

        // Off-screen buffer the tile layer is drawn into before it is put on screen
        fbo = new FrameBuffer(Pixmap.Format.RGBA8888, m.getWidth(), m.getHeight(), false);
    }

    public void render(SpriteBatch b, long renderTime) {

        // The tile layer goes into the frame buffer, which is first cleared to fully transparent
        // so that only the tiles cover the map drawn beneath it.
        fbo.begin();
        b.begin();
        Gdx.gl.glClearColor(0, 0, 0, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        tileWorld.render(b);
        b.end();
        fbo.end();
        // The batch is begun again for the on-screen pass and is left begun on return, so the
        // caller must end it. Each later draw lands on top of the earlier ones, which puts the
        // dialogs above everything else.
        b.begin();

        tileWorld.renderMap(b);
        b.draw(fbo.getColorBufferTexture(), 0, 0, m.getWidth(), m.getHeight());
        tileWorld.renderUI(b);
        gui.render(b);
        debugger.render(b, renderTime);

        dialogs.render(b);
    }

    public void update(long deltaTime) {
        // A zero or negative delta skips every update for that frame.
        if (deltaTime > 0) {
            dialogs.update(deltaTime);
            tileWorld.update(deltaTime);
            gui.update(deltaTime);
        }
    }

    /**
     * While any dialog is open it receives every touch. Otherwise the GUI sees the touch first,
     * and the tile world gets it only when the GUI returns false.
     */
    public void touchDown(int x, int y, int pointer) {
        if (dialogs.dialogOpen()) {
            dialogs.touchDown(x, y);
        } else {
            if (!gui.touchDown(x, y, pointer)) {
                tileWorld.touchDown(x, y, pointer);
            }
        }
    }

    public void touchUp(int x, int y, int pointer) {
        if (dialogs.dialogOpen()) {
            dialogs.touchUp(x, y);
        } else {
            if (!gui.touchUp(x, y, pointer)) {
                tileWorld.touchUp(x, y, pointer);
            }
        }
    }

    public void touchDragged(int x, int y, int pointer) {
        if (dialogs.dialogOpen()) {
            dialogs.touchDragged(x, y);
        } else {
            if (!gui.touchDragged(x, y, pointer)) {
                tileWorld.touchDragged(x, y, pointer);
            }
        }
    }

    public void scrolled(int amount) {
        // A negative scroll amount passes 1.05 to zoom, and a zero or positive amount passes 0.95.
        tileWorld.zoom(amount < 0 ? 1.05f : 0.95f);
    }

    public void save() {
        data.save();
        tileWorld.save();
    }

    public void load() {
        data.load();
    }

    public void dispose() {
        tileWorld.dispose();
        fbo.dispose();
    }

    public void resize() {
        // Replaces the buffer with one matching the new screen size, disposing the old one first
        // to free its GL resources.
        fbo.dispose();
        fbo = new FrameBuffer(Pixmap.Format.RGBA8888, m.getWidth(), m.getHeight(), false);
    }
}
