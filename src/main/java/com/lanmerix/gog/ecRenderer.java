/*
 * Forwards GLSurfaceView callbacks to native code: surface creation initialises it with the view
 * size captured at construction, resizes pass the new size, and frames render only while
 * isAppRunning is set.
 */
package com.lanmerix.gog;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class  ecRenderer implements GLSurfaceView.Renderer
{

    private static String TAG = "ecRenderer";
    /**
     * Read once at construction, so nativeInit gets these values; onSurfaceChanged later supplies
     * the surface's actual size.
     */
    private int mGameViewWidth = GoGActivity.GetViewWidth();
    private int mGameViewHeight = GoGActivity.GetViewHeight();
    /**
     * Static and initially false, so no instance renders until other code sets it.
     */
    static boolean isAppRunning = false;

    // JNI
    private static native void nativeInit(int w, int h, int toolbarX, int toolbarY);
    private static native void nativeResize(int w, int h);
    private static native void nativeRender();
    private static native void nativeTouch(int action, float x, float y, int id);

    //GLSurfaceView Renderer callbacks
    // =======================
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Both toolbar offsets are passed as zero.
        nativeInit(mGameViewWidth,
                   mGameViewHeight,
                   0,
                   0);
    }
    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {
        nativeResize(w, h);
    }
    @Override
    public void onDrawFrame(GL10 gl) {
        if(isAppRunning) {
            nativeRender();
        }
    }

    // JNI calls
    // =======================
    void onTouch(int action, float x, float y, int id) {
        nativeTouch(action, x, y, id);
    }
    
}
