/*
 * A general message box: open sets the title and body text, render draws the text wrapped inside
 * the dialog with an OK button below, and OK closes it. The import and options dialogs use it for
 * help, success and error messages.
 */
package com.obdelin.gps.game.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.obdelin.gps.Main;
import com.obdelin.gps.gui.Dialog;
import com.obdelin.gps.gui.T;
import com.obdelin.gps.gui.TextButton;
import com.obdelin.gps.gui.Util;

public class TextInfoDialog extends Dialog {

    String text;
    private Main m;
    private TextButton ok;

    TextInfoDialog(Main m) {
        super("", 52, 55);
        this.m = m;
        ok = new TextButton(T.get("ok"));
    }

    public void open(String title, String text) {
        super.open();
        // The title is set after super.open(), so it replaces the title of the previous message.
        this.title = title;
        this.text = text;
    }

    @Override
    public void render(Main m, SpriteBatch b) {
        super.render(m, b);

        Color color = b.getColor();
        float oldAlpha = color.a;
        color.a = getAnimationAlpha();
        b.setColor(color);

        Util.setTextSize(m.r.font, w * 5 / 100f);
        m.r.font.setColor(0.1f, 0.1f, 0.1f, b.getColor().a);
        // The text wraps to 90% of the dialog width and is centered, since align 1 is center.
        m.r.font.draw(b, text,
                x + w*5/100, y + w*25/100, w*90/100, 1, true);

        ok.w = w * 40 / 100;
        ok.h = w * 15/100;
        ok.y = y + w*75/100;
        ok.centerX(m);
        ok.render(b, m);

        color.a = oldAlpha;
        b.setColor(color);
    }

    @Override
    public void touchDown(int touchX, int touchY) {
        super.touchDown(touchX, touchY);
        ok.touchDown(touchX, touchY);
    }

    @Override
    public void touchUp(int touchX, int touchY) {
        super.touchUp(touchX, touchY);
        // OK closes the dialog after super.touchUp has run.
        if(ok.touchUp(touchX, touchY)){
            close();
        }
    }

    @Override
    public void touchDragged(int touchX, int touchY) {
        super.touchDragged(touchX, touchY);
    }
}
