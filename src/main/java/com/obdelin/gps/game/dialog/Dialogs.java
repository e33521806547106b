/*
 * Holds the four dialogs in one array whose order sets their stacking. Render and update walk the
 * array front to back, so later dialogs draw on top. The touch and back handlers walk it back to
 * front and stop at the first open dialog, so only the topmost open one reacts. Game calls
 * dialogOpen to decide whether input goes to the dialogs at all.
 */
package com.obdelin.gps.game.dialog;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.obdelin.gps.Main;
import com.obdelin.gps.gui.Dialog;

public class Dialogs {

    private Main m;
    public OptionsDialog optionsDialog;
    public InfoDialog infoDialog;
    public TextInfoDialog textInfoDialog;
    public ImportDialog importDialog;

    private Dialog[] dialogs;

    public Dialogs(Main m) {
        this.m = m;
        optionsDialog = new OptionsDialog(m);
        infoDialog = new InfoDialog(m);
        textInfoDialog = new TextInfoDialog(m);
        importDialog = new ImportDialog(m);

        // Order matters here: textInfoDialog is last, so a message opened from the options dialog
        // draws over it and receives its touches.
        dialogs = new Dialog[]{ optionsDialog, infoDialog, importDialog, textInfoDialog };
    }

    public void render(SpriteBatch b){
        for (Dialog d : dialogs) {
            if(d.isVisible()) {
                d.render(m, b);
            }
        }
    }

    public void update(long deltaTime) {
        for (Dialog d : dialogs) {
            // Dialogs with updateAlways set are updated even while hidden.
            if(d.isVisible() || d.updateAlways()) {
                d.update(deltaTime);
            }
        }
    }

    public void touchDown(int x, int y) {
        // Only the last open dialog in array order gets the touch, and the loop stops there.
        for (int i = dialogs.length - 1; i >= 0; i--) {
            Dialog d = dialogs[i];
            if(d.isOpen()) {
                d.touchDown(x, y);
                break;
            }
        }
    }

    public void touchUp(int x, int y) {
        for (int i = dialogs.length - 1; i >= 0; i--) {
            Dialog d = dialogs[i];
            if(d.isOpen()) {
                d.touchUp(x, y);
                break;
            }
        }
    }

    public void touchDragged(int x, int y) {
        for (int i = dialogs.length - 1; i >= 0; i--) {
            Dialog d = dialogs[i];
            if(d.isOpen()) {
                d.touchDragged(x, y);
                break;
            }
        }
    }

    /**
     * Uses isOpen rather than isVisible, the same test the touch handlers use.
     */
    public boolean dialogOpen() {
        boolean open = false;
        for (Dialog d : dialogs) {
            if(d.isOpen()) {
                open = true;
                break;
            }
        }
        return open;
    }

    /**
     * If any dialog is open when the back button is pressed it is closed.
     * @return if any dialog has been closed
     */
    public boolean onBackPressed() {
        // Each press closes only the topmost open dialog. For example, with options and a text
        // message open, the first press closes the message and the second closes options.
        for (int i = dialogs.length-1; i >= 0; i--) {
            Dialog d = dialogs[i];
            if(d.isOpen()) {
                d.close();
                return true;
            }
        }
        return false;
    }
}
