// Stand-in for the phone's GPU and its GL thread, which Robolectric does not have: a GL that
// draws nothing but answers what libGDX asks of it (complete framebuffers, compiled shaders, new
// handles), and the calls the GL thread makes into AndroidGraphics: the surface (create and
// resize) and frames (queued touches, then render), also from a thread of its own while the
// activity pauses or ends.
package com.obdelin.gps;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

public class GLStandIn implements InvocationHandler {

    private final AndroidGraphics graphics;
    private final Object gl;
    private int handles = 0;
    /** How many draw calls were made. */
    public int draws = 0;
    private volatile Thread frames;

    public GLStandIn(AndroidApplication app) {
        graphics = (AndroidGraphics) app.getGraphics();
        gl = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{GL20.class, GL10.class}, this);
        graphics.setGL20((GL20) gl);
    }

    public void surface(int width, int height) {
        graphics.onSurfaceChanged((GL10) gl, width, height);
    }

    public void frame() {
        graphics.onDrawFrame((GL10) gl);
    }

    public void startFrames() {
        frames = new Thread(() -> {
            while (frames == Thread.currentThread()) {
                frame();
                try {
                    Thread.sleep(16);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        frames.start();
    }

    public void stopFrames() throws InterruptedException {
        Thread t = frames;
        frames = null;
        t.join();
    }

    @Override
    public synchronized Object invoke(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        Class<?> type = method.getReturnType();
        if (name.startsWith("glDraw")) draws++;
        if (name.equals("glCheckFramebufferStatus")) return GL20.GL_FRAMEBUFFER_COMPLETE;
        if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) ((IntBuffer) args[2]).put(0, 1);
        // Every query gets 16, whatever the parameter; a real GL answers per parameter.
        if (name.equals("glGetIntegerv")) ((IntBuffer) args[1]).put(0, 16);
        if (name.startsWith("glGen") || name.startsWith("glCreate")) {
            if (type == int.class) return ++handles;
            IntBuffer buffer = (IntBuffer) args[1];
            for (int i = 0; i < (Integer) args[0]; i++) buffer.put(buffer.position() + i, ++handles);
        }
        // glGetString gives "", not a version string as a device would.
        if (type == String.class) return "";
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        if (type == float.class) return 0f;
        if (type == long.class) return 0L;
        return null;
    }
}
