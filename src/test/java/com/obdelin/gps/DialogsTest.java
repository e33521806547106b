/*
 * Drives the dialogs through a RunningApp: each test starts the app, taps named buttons on the GUI
 * or on a dialog object, lets the app settle and then checks the texts gathered in phone.shown,
 * the intents the launcher starts and the files under the app's files directory. Export and import
 * go through the system document chooser. The test registers Robolectric content-resolver streams
 * for a content URI and delivers RESULT_OK to the launcher. An export file is a run of entries,
 * each a long name length, the UTF-8 name, a long content length and the content, closed by a long
 * -1.
 */
package com.obdelin.gps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.obdelin.gps.game.dialog.Dialogs;
import com.obdelin.gps.service.Constants;
import com.obdelin.gps.tiles.tilerenderer.TileRenderer2D;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/** The dialogs: options, info, the text dialog and the back key, export and import, German. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * A fresh app for each test; every test starts it itself and closes it at its end.
     */
    private final RunningApp phone = new RunningApp();

    private Dialogs dialogs() {
        return phone.main.g.dialogs;
    }

    /**
     * Taps a button of the main GUI; settle gives the app time to open what the tap asked for
     * before the test looks.
     */
    private void open(String button) throws Exception {
        phone.tap(phone.main.g.gui, button);
        phone.settle();
    }

    private void tap(Object dialog, String button) throws Exception {
        phone.tap(dialog, button);
        phone.settle();
    }

    /**
     * Matches on part of a text, so a line such as "Tiles unlocked: 34,400" is found by any piece
     * of it.
     */
    private boolean shows(String text) {
        return phone.shown.stream().anyMatch(t -> t.contains(text));
    }

    @Test
    public void optionsCycleTheModesTellTheServiceAndAreSaved() throws Exception {
        phone.start().startedService();
        open("options");
        assertTrue(dialogs().optionsDialog.isOpen());
        // gpsMode cycles Normal, Slow, Fast and back to Normal, and each tap must show the new
        // name.
        for (String mode : new String[]{"Normal", "Slow", "Fast", "Normal"}) {
            tap(dialogs().optionsDialog, "gpsMode");
            assertTrue(mode, shows(mode));
        }
        for (String action : new String[]{"Vibration", "Nothing"}) {
            tap(dialogs().optionsDialog, "signalLost");
            assertTrue(action, shows(action));
        }
        // The change is not sent to the service at once. Ten frames 220 ms apart, about 2.2 s in
        // all, pass before the UPDATE_SERVICE intent is expected.
        assertNull("not before 2 s", shadowOf(phone.app).getNextStartedService());
        for (int i = 0; i < 10; i++) {
            Thread.sleep(220);
            phone.frame();
        }
        Intent update = phone.startedService();
        assertEquals(Constants.UPDATE_SERVICE, update.getAction());
        // The options end on Normal and Nothing, sent as mode 1 and action 2.
        assertEquals(1, update.getIntExtra("mode", -1));
        assertEquals(2, update.getIntExtra("action", -1));

        // Each pair is a help button and part of the text its info dialog must show; ok must close
        // the dialog again.
        String[][] help = {{"q1", "Slow: a position every five seconds"}, {"q2", "signal is lost"},
                {"question", "Export writes all your explored tiles"}};
        for (String[] question : help) {
            tap(dialogs().optionsDialog, question[0]);
            assertTrue(question[0], dialogs().textInfoDialog.isOpen() && shows(question[1]));
            tap(dialogs().textInfoDialog, "ok");
            assertFalse(dialogs().textInfoDialog.isOpen());
        }
        // The pause saves the options, so a second app started on the same files shows Normal and
        // Nothing when its options open.
        phone.pause();
        phone.close();

        RunningApp next = new RunningApp().start();
        next.tap(next.main.g.gui, "options");
        next.settle();
        assertTrue(next.shown.contains("Normal") && next.shown.contains("Nothing"));
        next.close();
    }

    @Test
    public void infoShowsTheTilesAndTheirShareOfTheWorld() throws Exception {
        phone.saveTiles(34400);
        phone.start();
        open("info");
        assertTrue(shows("Tiles unlocked: 34,400"));
        // 34,400 tiles print with a thousands separator and the share of the world with five
        // decimals.
        assertTrue(shows("(0.00010% of the world)"));
        phone.close();
    }

    @Test
    public void closeButtonTouchOutsideAndBackCloseTheTopDialog() throws Exception {
        phone.start();
        open("options");
        tap(dialogs().optionsDialog, "close");
        assertFalse(dialogs().optionsDialog.isOpen());
        open("info");
        // A tap at (5, 5) lies outside the info dialog and closes it.
        phone.tap(5, 5);
        assertFalse(dialogs().infoDialog.isOpen());

        open("options");
        tap(dialogs().optionsDialog, "q2");
        // Back closes only the top dialog: first the help text over the options, then the options.
        // Only a third press, with no dialog left, lets the launcher finish.
        phone.launcher.onBackPressed();
        assertFalse(dialogs().textInfoDialog.isOpen());
        assertTrue(dialogs().optionsDialog.isOpen());
        phone.launcher.onBackPressed();
        assertFalse(dialogs().optionsDialog.isOpen());
        assertFalse(phone.launcher.isFinishing());
        phone.launcher.onBackPressed();
        assertTrue(phone.launcher.isFinishing());
        phone.close();
    }

    /**
     * Opens the options unless they are already open, taps the export or import button and returns
     * the chooser intent that the launcher started for a result.
     */
    private Intent choose(String button) throws Exception {
        if (!dialogs().optionsDialog.isOpen()) open("options");
        tap(dialogs().optionsDialog, button);
        ShadowActivity.IntentForResult chooser = shadowOf(phone.launcher).getNextStartedActivityForResult();
        return chooser.intent;
    }

    private byte[] export() throws Exception {
        Intent chooser = choose("exportS");
        Intent create = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        // The suggested file name carries today's date in yyyy-MM-dd form.
        assertEquals("export-" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".gps",
                create.getStringExtra(Intent.EXTRA_TITLE));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Uri uri = Uri.parse("content://documents/export.gps");
        // The registered stream catches what the app writes to the chosen document, and the
        // RESULT_OK reply carrying that URI plays the user's choice.
        shadowOf(phone.app.getContentResolver()).registerOutputStream(uri, out);
        shadowOf(phone.launcher).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        phone.settle();
        return out.toByteArray();
    }

    private void importFile(byte[] file) throws Exception {
        Intent chooser = choose("importS");
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Uri uri = Uri.parse("content://documents/import.gps");
        // A provider's pipe hands over a few bytes at a time.
        shadowOf(phone.app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(file) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                return super.read(b, off, Math.min(len, 5));
            }

            @Override
            public synchronized int available() {
                return 0;
            }
        });
        shadowOf(phone.launcher).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        phone.settle();
        // A readable file does not import at once; a dialog asks for confirmation first.
        assertTrue(dialogs().importDialog.isOpen());
    }

    /** An export file of one entry. */
    private static byte[] exportOf(String name, byte[] content) {
        // The 24 extra bytes are the three longs: name length, content length and the -1 end mark.
        // A 2-character name with 2 bytes of content needs 28 bytes. name.length() counts
        // characters, so the name must be ASCII for it to match the UTF-8 byte count.
        return ByteBuffer.allocate(24 + name.length() + content.length).putLong(name.length())
                .put(name.getBytes(StandardCharsets.UTF_8)).putLong(content.length).put(content).putLong(-1).array();
    }

    @Test
    public void exportWritesEverySavedFileAndAFreshAppImportsIt() throws Exception {
        phone.start();
        export();
        // With no tiles yet, export reports that there is nothing to export.
        assertTrue(shows("There is nothing to export yet."));
        tap(dialogs().textInfoDialog, "ok");

        phone.main.g.tileWorld.registerTile(11.5755, 48.1374);
        phone.main.g.tileWorld.registerTile(-74.0, 40.7);
        ByteBuffer file = ByteBuffer.wrap(export());
        assertTrue(shows("Your savegame was exported."));
        Map<String, byte[]> entries = new HashMap<>();
        // Reads entries until the -1 length that closes the file.
        for (long length = file.getLong(); length != -1; length = file.getLong()) {
            byte[] name = new byte[(int) length];
            file.get(name);
            byte[] content = new byte[(int) file.getLong()];
            file.get(content);
            entries.put(new String(name, StandardCharsets.UTF_8), content);
        }
        // Two fixes far apart leave six saved files, and each exported entry must match its file
        // byte for byte.
        assertEquals(6, entries.size());
        for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
            assertArrayEquals(entry.getKey(), Files.readAllBytes(new File(phone.app.getFilesDir(), entry.getKey()).toPath()),
                    entry.getValue());
        }
        byte[] exported = file.array();
        phone.close();

        // Sorting the paths in reverse order puts each child before its directory, so every
        // directory is already empty when it is deleted.
        Files.walk(new File(phone.app.getFilesDir(), "appdata").toPath()).sorted((a, b) -> b.compareTo(a))
                .forEach(path -> path.toFile().delete());
        phone.start();
        importFile(exported);
        tap(dialogs().importDialog, "ok");
        assertTrue(shows("The savegame was imported."));
        tap(dialogs().textInfoDialog, "ok");
        assertEquals(2, phone.main.g.data.getTilesCounter());
        // The import brings back the tiles and also the last position, the latitude of the second
        // fix.
        assertEquals(40.7, phone.main.g.tileWorld.currentGpsPosY, 1e-6);
        phone.frame();
        assertEquals(1, TileRenderer2D.getVisibleTiles());

        // Closing the confirmation dialog cancels the import and shows no message.
        importFile(exported);
        tap(dialogs().importDialog, "close");
        assertFalse(dialogs().importDialog.isOpen());
        assertFalse(dialogs().textInfoDialog.isOpen());

        // A file cut in half and an entry whose "../" steps lead from the tile directory up to
        // appdata/general.data must both fail. The tile count stays at the 2 already imported.
        byte[][] broken = {Arrays.copyOf(exported, exported.length / 2),
                exportOf("appdata/tiles/0_0/34_7/544_119.data/../../../../general.data", new byte[]{1, 2})};
        for (byte[] bad : broken) {
            importFile(bad);
            tap(dialogs().importDialog, "ok");
            assertTrue(shows("The savegame could not be imported."));
            tap(dialogs().textInfoDialog, "ok");
        }
        assertEquals(2, phone.main.g.data.getTilesCounter());
        phone.close();
    }

    @Test
    public void coordinateFilesAreRegisteredAsTiles() throws Exception {
        phone.start();
        StringBuilder lines = new StringBuilder();
        // 62,000 copies of one position followed by two other positions, in GPSPosition's
        // latitude:longitude form.
        for (int i = 0; i < 62000; i++) lines.append("48.0:11.0\n");
        lines.append("48.1374:11.5755\n40.7:-74.0\n");
        Files.write(new File(phone.app.getFilesDir(), "coords.txt").toPath(), lines.toString().getBytes(StandardCharsets.UTF_8));

        // importData2 leaves the count at 2, and a later importData on the same file brings it to
        // 3, the file's three distinct positions.
        phone.main.g.tileWorld.importData2("coords.txt");
        assertEquals(2, phone.main.g.data.getTilesCounter());
        phone.main.g.tileWorld.importData("coords.txt");
        assertEquals(3, phone.main.g.data.getTilesCounter());
        phone.close();
    }

    @Test
    @Config(qualifiers = "de")
    public void aGermanPhoneGetsTheGermanTexts() throws Exception {
        phone.saveTiles(34400);
        phone.start();
        open("options");
        assertTrue(phone.shown.containsAll(Arrays.asList("Optionen", "GPS-Modus:", "Schnell", "Benachrichtigung")));
        tap(dialogs().optionsDialog, "close");
        open("info");
        // German texts use "." for thousands and "," for decimals.
        assertTrue(shows("Entdeckte Kacheln: 34.400"));
        assertTrue(shows("(0,00010% der Welt)"));
        phone.close();
    }
}
