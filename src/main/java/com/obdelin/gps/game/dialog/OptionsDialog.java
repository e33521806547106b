/*
 * Lets the player change the GPS mode and the signal-lost action, open help texts, and start
 * exporting or importing the save game. Each button press toggles the value in game data, relabels
 * the buttons and requests a save. The location service is told of the new settings only from
 * update, once two seconds pass without a further change. The layout is recomputed every frame
 * from the dialog width.
 */
package com.obdelin.gps.game.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.obdelin.gps.Main;
import com.obdelin.gps.game.Data;
import com.obdelin.gps.gui.Dialog;
import com.obdelin.gps.gui.T;
import com.obdelin.gps.gui.TextButton;
import com.obdelin.gps.gui.Util;

public class OptionsDialog extends Dialog {

    /**
     * Set by a settings toggle and cleared when update passes the new settings on.
     */
    private boolean updateService = false;
    /**
     * Time of the most recent toggle in milliseconds; each toggle restarts the two-second wait.
     */
    private long updateRequestTime = 0;

    private Main m;
    private TextButton exportS;
    private TextButton importS;
    private TextButton question;

    private TextButton gpsMode;
    private TextButton signalLost;
    private TextButton recordAlways;

    private TextButton q1;
    private TextButton q2;
    private TextButton q3;

    OptionsDialog(Main m) {
        super(T.get("options"), 52, 85);
        this.m = m;
        exportS = new TextButton(T.get("export"));
        importS = new TextButton(T.get("import"));
        question = new TextButton("?");
        question.setBigTextMode();
        gpsMode = new TextButton("Fast");
        signalLost = new TextButton("Notification");
        recordAlways = new TextButton("");

        q1 = new TextButton("?");
        q2 = new TextButton("?");
        q3 = new TextButton("?");
        q1.setBigTextMode();
        q2.setBigTextMode();
        q3.setBigTextMode();

        // Because update runs while the dialog is hidden, a change made just before closing the
        // dialog is still passed on.
        updateAlways = true; // To get update calls for GPS Mode
    }


    /**
     * Maps gps_mode 0 to fast, 1 to normal and any other value to slow, and gps_action 0 to
     * notification, 1 to vibration and any other value to nothing. It is called from Game's
     * constructor and after each toggle, so the labels follow the data.
     */
    public void setButtonText(Data data) {
        gpsMode.setText(T.get(data.gps_mode == 0 ? "fast" :
                (data.gps_mode == 1 ? "normal" : "slow")));
        signalLost.setText(T.get(data.gps_action == 0 ? "notification" :
                (data.gps_action == 1 ? "vibration" : "nothing")));
        recordAlways.setText(T.get(data.recordAlways ? "on" : "off"));
    }

    @Override
    public void render(Main m, SpriteBatch b){
        super.render(m, b);

        Color color = b.getColor();
        float oldAlpha = color.a;
        color.a = getAnimationAlpha();
        b.setColor(color);

        // Every position and size is a share of the dialog width w. With w = 500, for example, the
        // first button row sits at y + 125 + 10 and the buttons are 200 by 60.
        int extra = w*2/100;
        Util.drawFont(b, m.r.font,
                w*40/1000f, x+w*7/100, y+w*29/100 + w/200 + extra, w, T.get("gps_mode"),
                8, 0.1f, 0.1f, 0.1f);
        Util.drawFont(b, m.r.font,
                w*40/1000f, x+w*7/100, y+w*44/100 + w/200 + extra, w, T.get("gps_lost"),
                8, 0.1f, 0.1f, 0.1f);

        gpsMode.y = y + w*25/100 + extra;
        signalLost.y = y + w*40/100 + extra;
        recordAlways.y = y + w*55/100 + extra;
        gpsMode.w = signalLost.w = recordAlways.w = w*40/100;
        gpsMode.h = signalLost.h = recordAlways.h = w*12/100;
        gpsMode.x = signalLost.x = recordAlways.x = x+w*43/100;

        q1.y = gpsMode.y;
        q2.y = signalLost.y;
        q3.y = recordAlways.y;
        q1.w = q2.w = q3.w = w*12/100;
        q1.h = q2.h = q3.h = w*12/100;
        q1.x = q2.x = q3.x = x + w*84/100;

        gpsMode.render(b, m);
        signalLost.render(b, m);

        q1.render(b, m);
        q2.render(b, m);

        exportS.y = y + w*117/100;
        importS.y = y + w*134/100;
        importS.w = exportS.w = w*75/100;
        importS.h = exportS.h = w*15/100;
        importS.centerX(m);
        exportS.centerX(m);
        exportS.render(b, m);
        importS.render(b, m);

        // drawFont returns the text layout, and half of its width is added to x plus 52% of w to
        // place the ? button beside the savegame label.
        GlyphLayout savegame = Util.drawFont(b, m.r.font,
                w*60/1000f, x, y+w*108/100, w, T.get("savegame") + ":",
                1, 0.1f, 0.1f, 0.1f);
        question.x = x+w*52/100 + (int)savegame.width/2;
        question.y = y+w*104/100;
        question.w = w*12/100;
        question.h = w*12/100;
        question.render(b, m);

        color.a = oldAlpha;
        b.setColor(color);
    }

    @Override
    public void touchDown(int touchX, int touchY) {
        super.touchDown(touchX, touchY);
        exportS.touchDown(touchX, touchY);
        importS.touchDown(touchX, touchY);
        question.touchDown(touchX, touchY);

        q1.touchDown(touchX, touchY);
        q2.touchDown(touchX, touchY);
        q3.touchDown(touchX, touchY);
        gpsMode.touchDown(touchX, touchY);
        signalLost.touchDown(touchX, touchY);
        recordAlways.touchDown(touchX, touchY);
    }

    @Override
    public void touchUp(int touchX, int touchY) {
        super.touchUp(touchX, touchY);
        // Several buttons can react to the same touch-up, so each result is checked separately.
        if (exportS.touchUp(touchX, touchY)) {
            m.a.exportSave();
        }
        if (importS.touchUp(touchX, touchY)) {
            m.a.importSave();
        }
        if (question.touchUp(touchX, touchY)){
            m.g.dialogs.textInfoDialog.open("Info", T.get("export_import_info"));
        }

        if (q1.touchUp(touchX, touchY)) {
            m.g.dialogs.textInfoDialog.open("Info", T.get("info_text_1_1") + "\n" +
                    T.get("info_text_1_2") + "\n" +
                    T.get("info_text_1_3"));
        }
        if (q2.touchUp(touchX, touchY)) {
            m.g.dialogs.textInfoDialog.open("Info", "\n" +
                    T.get("info_text_2"));
        }
        if (q3.touchUp(touchX, touchY)) {
        }

        // After the toggle, the labels are refreshed from data and the service update is put off
        // instead of sent now.
        if (gpsMode.touchUp(touchX, touchY)) {
            m.g.data.toggleGPSMode();
            setButtonText(m.g.data);
            updateService = true;
            updateRequestTime = System.currentTimeMillis();
            m.g.data.reqSave();
        }
        if (signalLost.touchUp(touchX, touchY)) {
            m.g.data.toggleGPSAction();
            setButtonText(m.g.data);
            updateService = true;
            updateRequestTime = System.currentTimeMillis();
            m.g.data.reqSave();
        }
        if (recordAlways.touchUp(touchX, touchY)) {
        }
    }

    @Override
    public void update(long deltaTime) {
        super.update(deltaTime);
        // When location mode has changed wait a short moment and don't restart service immediately so that one can change
        // other modes in between without restarting the service multiple times.
        if(updateService && System.currentTimeMillis() - updateRequestTime > 2000) {
            updateService = false;
            m.a.updateService(m.g.data.gps_mode, m.g.data.gps_action);
        }
    }

    @Override
    public void touchDragged(int touchX, int touchY) {
        super.touchDragged(touchX, touchY);
    }
}
