package com.lanmerix.stubs;

import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * STAND-IN for the device's GL surface, which Robolectric does not have. setRenderer starts a GL
 * thread: it runs queueEvent's runnables in order and, once the view is on screen, calls the
 * renderer's onSurfaceCreated, then onSurfaceChanged with the view's size, then onDrawFrame for
 * each frame. stopAll ends every GL thread, as a test's end would take the surface away.
 */
@Implements(GLSurfaceView.class)
public class GLSurface extends ShadowSurfaceView {

    private static final long FRAME_MILLIS = 16;
    private static final List<Thread> threads = new ArrayList<Thread>();

    @RealObject
    private GLSurfaceView view;
    private final ConcurrentLinkedQueue<Runnable> events = new ConcurrentLinkedQueue<Runnable>();

    @Implementation
    protected void setRenderer(final GLSurfaceView.Renderer renderer) {
        Thread glThread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean created = false;
                try {
                    while (!Thread.currentThread().isInterrupted()) {
                        for (Runnable event; (event = events.poll()) != null; ) event.run();
                        if (!created && view.isAttachedToWindow() && view.getWidth() > 0) {
                            renderer.onSurfaceCreated(null, null);
                            renderer.onSurfaceChanged(null, view.getWidth(), view.getHeight());
                            created = true;
                        }
                        if (created) renderer.onDrawFrame(null);
                        Thread.sleep(FRAME_MILLIS);
                    }
                } catch (InterruptedException e) {
                    // the surface is gone
                }
            }
        }, "GLThread");
        glThread.setDaemon(true);
        synchronized (threads) {
            threads.add(glThread);
        }
        glThread.start();
    }

    @Implementation
    protected void queueEvent(Runnable r) {
        events.add(r);
    }

    public static void stopAll() throws InterruptedException {
        synchronized (threads) {
            for (Thread thread : threads) {
                thread.interrupt();
                thread.join();
            }
            threads.clear();
        }
    }
}
