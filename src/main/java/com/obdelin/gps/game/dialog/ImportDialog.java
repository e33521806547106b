/*
 * Asks the user to confirm, then imports a save from a stream handed in by open. Pressing Import
 * reads a sequence of name/content entries, sends each one to the game data or the tile world, and
 * then shows a success or error message in the text info dialog. The dialog owns the stream from
 * open until it closes, and every way out of the dialog closes the stream.
 */
package com.obdelin.gps.game.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.obdelin.gps.Main;
import com.obdelin.gps.game.Data;
import com.obdelin.gps.gui.Dialog;
import com.obdelin.gps.gui.T;
import com.obdelin.gps.gui.TextButton;
import com.obdelin.gps.gui.Util;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class ImportDialog extends Dialog {

    private BufferedInputStream in;
    private Main m;
    private TextButton ok;

    ImportDialog(Main m) {
        super(T.get("attention"), 52, 55);
        this.m = m;
        ok = new TextButton("Import");
    }

    /**
     * Any stream from an earlier open is closed before the new one is kept, and the options dialog
     * is closed so this dialog takes its place.
     */
    public void open(BufferedInputStream in) {
        closeInputStream();
        this.in = in;
        m.g.dialogs.optionsDialog.close();
        super.open();
    }

    @Override
    public void render(Main m, SpriteBatch b) {
        super.render(m, b);

        // The text and button are drawn with the dialog's animation alpha, and the batch's old
        // alpha is restored afterward.
        Color color = b.getColor();
        float oldAlpha = color.a;
        color.a = getAnimationAlpha();
        b.setColor(color);

        Util.setTextSize(m.r.font, w * 5 / 100f);
        m.r.font.setColor(0.1f, 0.1f, 0.1f, b.getColor().a);
        m.r.font.draw(b, T.get("import_info"),
                x + w*5/100, y + w*23/100, w*90/100, 1, true);

        ok.w = w * 40 / 100;
        ok.h = w * 15/100;
        ok.y = y + w*80/100;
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
        // Cancelling with the close button drops the stream without reading it.
        if(close.touchUp(touchX, touchY)){
            close();
            closeInputStream();
        }
        if(ok.touchUp(touchX, touchY)){
            importData();
        }
    }

    /**
     * Reads entries laid out as an 8-byte name length, the name bytes, an 8-byte content length
     * and the content bytes, until a name length equals Data.STOP_VALUE. Entries are applied one
     * at a time, so any read before a failure stay imported. Any exception, including the stream
     * ending before the stop value, shows the error dialog. In every case the dialog and the
     * stream are closed.
     */
    private void importData() {
        try {
            DataInputStream data = new DataInputStream(in);
            byte[] buffer = new byte[8];
            do {
                data.readFully(buffer);
                long fileNameLength = Data.bytesToLong(buffer, 0);
                if(fileNameLength == Data.STOP_VALUE) {
                    break;
                }

                byte[] name = new byte[(int) fileNameLength];
                data.readFully(name);

                buffer = new byte[8];
                data.readFully(buffer);
                long contentLength = Data.bytesToLong(buffer, 0);

                byte[] content = new byte[(int) contentLength];
                data.readFully(content);

                // The name bytes are decoded with the platform default charset. The general data
                // entry is merged into the existing data instead of replacing it.
                if(new String(name).equals("appdata/general.data")) {
                    m.g.data.mergeGeneralDataFile(content);
                }else{
                    // Every other entry drops its first 18 characters and uses the rest as the
                    // chunk name, which must pass the path check before it reaches the tile world.
                    // A name shorter than 18 characters throws and ends the import with the error
                    // dialog.
                    String chunkName = new String(name).substring(18);
                    if(!isContainedRelativePath(chunkName)) {
                        throw new IOException("Invalid entry name: " + chunkName);
                    }
                    m.g.tileWorld.worldData.importDataChunk(chunkName ,content);
                }
            } while(true);

            in.close();
            m.g.dialogs.textInfoDialog.open("Info", T.get("import_success"));

        } catch (Exception e) {
            m.g.dialogs.textInfoDialog.open(T.get("error"), T.get("error_occurred") + "\n\n\n (" + e.toString() + ")");
            e.printStackTrace();
        }finally{
            close();
            closeInputStream();
        }
    }

    /**
     * Accepts only non-empty relative paths. A leading slash or backslash is refused, and so is
     * any segment, split on either separator, that is exactly "..". For example, "a/../b" splits
     * into a, .. and b and is refused, while "a/..b" is accepted.
     */
    private static boolean isContainedRelativePath(String path) {
        if(path.isEmpty() || path.startsWith("/") || path.startsWith("\\")) {
            return false;
        }
        for(String part : path.split("[/\\\\]")) {
            if(part.equals("..")) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void close() {
        super.close();
        closeInputStream();
    }

    /**
     * The field is cleared once the close succeeds, so later calls to open or close skip the
     * stream.
     */
    private void closeInputStream() {
        try {
            if(in != null) {
                in.close();
            }
            in = null;
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void touchDragged(int touchX, int touchY) {
        super.touchDragged(touchX, touchY);
    }
}
