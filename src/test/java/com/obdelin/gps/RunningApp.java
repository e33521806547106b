package com.obdelin.gps;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.obdelin.gps.gui.Button;
import com.obdelin.gps.service.Constants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app on Robolectric's phone (location permission granted, GPS on), started as the phone
 * starts it, with the GPU stand-in for the GL thread; touches go to the GL view, and the texts
 * drawn in the last frame are kept.
 */
public class RunningApp {

    public final Application app = RuntimeEnvironment.getApplication();
    public final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    public final List<String> shown = new CopyOnWriteArrayList<>();
    public ActivityController<AndroidLauncher> controller;
    public AndroidLauncher launcher;
    public GLStandIn gl;
    public Main main;
    public ServiceController<ForegroundService> service;
    private boolean paused;

    public RunningApp() {
        // Both are in place before start(), so the launch already finds the permission granted and
        // GPS on.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    public RunningApp start() {
        controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
        launcher = controller.get();
        main = launcher.game;
        // Built after setup(), because it takes the launcher's graphics. The surface is set before
        // any frame, so render sees a 1080 by 1920 screen.
        gl = new GLStandIn(launcher);
        gl.surface(1080, 1920);
        BitmapFont font = launcher.game.r.font;
        // The font is swapped before the first frame, with the same glyph data and regions. Every
        // text passed to this draw overload is added to shown.
        launcher.game.r.font = new BitmapFont(font.getData(), font.getRegions(), false) {
            @Override
            public GlyphLayout draw(Batch batch, CharSequence text, float x, float y, float width, int align, boolean wrap) {
                shown.add(text.toString());
                return super.draw(batch, text, x, y, width, align, wrap);
            }
        };
        frame();
        frame();
        return this;
    }

    /** One frame, a few milliseconds after the last: the queued touches, then render. */
    public void frame() {
        try {
            Thread.sleep(3);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        // Cleared first, so shown holds only the texts of this one frame.
        shown.clear();
        gl.frame();
    }

    /** Frames until the dialogs' open and close animations have ended. */
    public void settle() throws InterruptedException {
        // Four rounds of at least 60 ms, about a quarter second in all. An animation longer than
        // that is still running afterwards.
        for (int i = 0; i < 4; i++) {
            Thread.sleep(60);
            frame();
        }
    }

    /** The next service intent that the app started, waiting for the launcher's own thread. */
    public Intent startedService() throws InterruptedException {
        Intent intent = null;
        // Polls up to 100 times, 50 ms apart: about five seconds, since the launcher starts the
        // service from its own thread.
        for (int i = 0; i < 100 && intent == null; i++) {
            intent = shadowOf(app).getNextStartedService();
            if (intent == null) Thread.sleep(50);
        }
        assertNotNull("the app started no service", intent);
        return intent;
    }

    /** Runs the service that the launcher starts once the game world exists. */
    public ForegroundService runService() throws InterruptedException {
        return runService(startedService());
    }

    public ForegroundService runService(Intent start) {
        // Start id 1 goes to the launch; command() uses 2 for later intents.
        service = Robolectric.buildService(ForegroundService.class, start).create().startCommand(0, 1);
        return service.get();
    }

    /** A save of the tile counter alone, as general.data is read at the start. */
    public void saveTiles(long tiles) throws IOException {
        File general = new File(app.getFilesDir(), "appdata/general.data");
        general.getParentFile().mkdirs();
        // Eight bytes, big-endian as ByteBuffer writes by default, holding the counter and nothing
        // else.
        Files.write(general.toPath(), ByteBuffer.allocate(8).putLong(tiles).array());
    }

    public void command(String action) {
        service.get().onStartCommand(new Intent(action), 0, 2);
        // Runs what the service posted to the main thread before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Both clocks are set to now, so the fix reads as fresh.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // Listeners are called on the main looper, so the fix has arrived once idle() returns.
        shadowOf(locationManager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A touch event on the GL view, with x and y for each finger, then a frame. */
    public void touch(int action, int... xy) {
        // Values go in x, y pairs, so a trailing odd value is ignored. For example, (100, 200,
        // 300, 400) gives finger 0 at (100, 200) and finger 1 at (300, 400).
        int fingers = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // The action goes in unchanged, so for a second finger the caller must encode its pointer
        // index into it.
        view().dispatchTouchEvent(MotionEvent.obtain(now, now, action, fingers, properties, coords,
                0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
        frame();
    }

    public View view() {
        return ((AndroidGraphics) launcher.getGraphics()).getView();
    }

    public void tap(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /** Taps the centre of the button that the named field of owner holds, where it was last drawn. */
    public void tap(Object owner, String button) throws Exception {
        Button b = (Button) field(owner, button);
        tap(b.x + b.w / 2, b.y + b.h / 2);
    }

    /** The value of a field that owner's class, or one it extends, declares. */
    public static Object field(Object owner, String name) throws Exception {
        // The nearest declaration wins where a subclass hides a field. When no class up to Object
        // declares it, the NoSuchFieldException is thrown.
        for (Class<?> type = owner.getClass(); ; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                if (type.getSuperclass() == null) throw e;
            }
        }
    }

    /** Pauses the activity, as leaving the app does; the GL thread goes on meanwhile. */
    public void pause() throws InterruptedException {
        // Pausing the activity waits for the GL thread to run a frame, so frames must come from
        // another thread while it does.
        gl.startFrames();
        controller.pause();
        gl.stopFrames();
        paused = true;
    }

    /** Ends the recording service, if it runs, and the activity. */
    public void close() throws InterruptedException {
        // The service is stopped before the activity ends.
        if (service != null) command(Constants.STOP_SERVICE);
        gl.startFrames();
        // An activity paused by pause() is not paused again.
        if (!paused) controller.pause();
        controller.stop().destroy();
        gl.stopFrames();
    }
}
