/*
 * Shows how many tiles the player has unlocked and what percentage of all possible tiles that is.
 * The percentage is worked out each frame from the data's counter using only integer arithmetic.
 */
package com.obdelin.gps.game.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.obdelin.gps.Main;
import com.obdelin.gps.gui.Dialog;
import com.obdelin.gps.gui.T;
import com.obdelin.gps.gui.TextButton;
import com.obdelin.gps.gui.Util;
import com.obdelin.gps.tiles.TilePosition;

public class InfoDialog extends Dialog {
    private Main m;
    private String decimalPoint;
    private TextButton buy;

    InfoDialog(Main m) {
        super(T.get("info"), 52, 75);
        this.m = m;
        // Takes the character that Util.format puts after the leading 1 of 1.1, so the percentage
        // uses the same separator as the formatted tile count.
        decimalPoint = Util.format(1.1).substring(1, 2);
        buy = new TextButton("Buy");
    }

    @Override
    public void open() {
        super.open();
        // Set after super.open(), so this value is in place whenever the dialog opens.
        this.maxH = 45;
    }

    @Override
    public void render(Main m, SpriteBatch b){
        super.render(m, b);

        Color color = b.getColor();
        float oldAlpha = color.a;
        color.a = getAnimationAlpha();
        b.setColor(color);

        long tiles = m.g.data.getTilesCounter();
        long tiles100 = tiles*100;
        long maxTiles = TilePosition.MAX_POSSIBLE_TILES;
        // Fewer decimal places are shown as the count grows: six below 34400 tiles, five from
        // 34400 and four from 1000000.
        long factor = 1000000L;
        if(tiles >= 34400)
            factor = 100000L;
        if(tiles >= 1000000)
            factor = 10000L;
        long precentageWhole = tiles100 / maxTiles;
        // Adding factor keeps leading zeros. With factor 1000000 and a scaled remainder of 42, the
        // value is 1000042, and dropping its first digit gives "000042". The remainder is below
        // maxTiles, so the sum stays below twice factor and keeps exactly one leading 1.
        long precentageFraction = factor + (tiles100 % maxTiles) * factor / maxTiles;
        String precentage = precentageWhole + decimalPoint + ("" + precentageFraction).substring(1);

        Util.drawFont(b, m.r.font,
                w*42/1000f, x, y+w*30/100,
                w, T.get("tilesUnlocked") + ": " + Util.format(tiles),
                1, 0.1f, 0.1f, 0.1f);
        Util.drawFont(b, m.r.font,
                w*42/1000f, x, y+w*38/100,
                w, "(" + precentage + "% " + T.get("ofTheWorld") + ")",
                1, 0.1f, 0.1f, 0.1f);

        color.a = oldAlpha;
        b.setColor(color);
    }

    @Override
    public void touchDown(int touchX, int touchY) {
        super.touchDown(touchX, touchY);
        buy.touchDown(touchX, touchY);
    }

    @Override
    public void touchUp(int touchX, int touchY) {
        super.touchUp(touchX, touchY);
    }

    @Override
    public void touchDragged(int touchX, int touchY) {
        super.touchDragged(touchX, touchY);
    }
}
