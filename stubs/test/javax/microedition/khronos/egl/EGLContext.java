// Stand-in for android-all's EGLContext, ahead of it on the test classpath: nothing here has
// OpenGL, so its EGL answers every call with success and reports one config from eglChooseConfig,
// which lets libGDX's AndroidGraphics.checkGL20 pass.
package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {

    private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
            new Class<?>[]{EGL10.class}, (proxy, method, args) -> {
                if (method.getName().equals("eglChooseConfig")) ((int[]) args[4])[0] = 1;
                Class<?> type = method.getReturnType();
                // eglGetError gives 0 here, not EGL_SUCCESS as on a device.
                return type == boolean.class ? Boolean.TRUE : type == int.class ? Integer.valueOf(0) : null;
            });

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();
}
