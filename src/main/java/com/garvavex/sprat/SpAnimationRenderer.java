/*
 * Forwards each GLSurfaceView renderer callback, run on the GL thread, to a static native function
 * together with the stored native object handle, which is 0 until setNativeObjectRef__N sets it.
 */
package com.garvavex.sprat;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SpAnimationRenderer implements GLSurfaceView.Renderer {

    public void onDrawFrame(GL10 gl) {
        AnimationRender(nativeObjectRef);
    }
    /**
     * The new surface size in pixels is passed on so native code can resize its drawing.
     */
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        AnimationResize(nativeObjectRef, width, height);
    }
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        AnimationInit(nativeObjectRef);
    }


    public void setNativeObjectRef__N(long objRef) {
        nativeObjectRef = objRef;
    }

    private long nativeObjectRef;


    static private native void AnimationRender(long nativeObjectRef);
    static private native void AnimationResize(long nativeObjectRef, int width, int height);
    static private native void AnimationInit(long nativeObjectRef);

}
