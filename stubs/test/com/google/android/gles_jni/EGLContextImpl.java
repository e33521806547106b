// Stand-in for android-all's EGLContextImpl (EGL10.EGL_NO_CONTEXT), ahead of it on the test
// classpath: the original builds a GLImpl, whose static natives do not exist off a device.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {

    long mEGLContext;

    public EGLContextImpl(long ctx) {
        mEGLContext = ctx;
    }

    @Override
    public GL getGL() {
        // Null here; the platform class returns a GL.
        return null;
    }
}
