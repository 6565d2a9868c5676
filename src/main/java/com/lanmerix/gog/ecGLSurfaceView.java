/*
 * GL surface view that owns an ecRenderer and forwards touches to it. onTouchEvent runs on the UI
 * thread and copies each coordinate into a runnable queued on the GL thread. The renderer
 * therefore sees touches only on its own thread, in the order they arrived. Emulator builds
 * request an explicit framebuffer configuration before the renderer is set.
 */
package com.lanmerix.gog;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;

class ecGLSurfaceView extends GLSurfaceView {

	public ecGLSurfaceView(Context context) {
		this(context, null);
	}

	public ecGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
		init();
	}

	/**
	 * Created in init. setRenderer may be called only once, before the view is attached.
	 */
	ecRenderer mRenderer;

	private void init() {
		if (isAndroidEmulator()) {
			// Use an explicit RGBA8888 framebuffer with a 16-bit depth buffer on emulators.
			setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		}
		mRenderer = new ecRenderer();
		setRenderer(mRenderer);
	}

	/**
	 * For example, a PRODUCT of "sdk_gphone_x86" contains "sdk_" and counts as an emulator. A null
	 * PRODUCT counts as a device.
	 */
	public static boolean isAndroidEmulator() {
		String product = Build.PRODUCT;
		boolean isEmulator = false;
		if (product != null) {
			isEmulator = product.equals("sdk") || product.contains("_sdk") || product.contains("sdk_");
		}
		return isEmulator;
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Renderer touch types: 0 = down, 1 = up, 2 = move
		final int action = event.getAction() & MotionEvent.ACTION_MASK;
		final int pointerCount = event.getPointerCount();
		// Pointer index taken from the action bits, so a second finger going down gives index 1.
		final int pointerIndex = event.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT;

		switch (action) {
			case MotionEvent.ACTION_DOWN:
				performClick();
				final float point_x = event.getX(0);
				final float point_y = event.getY(0);
				queueEvent(new Runnable() {
					@Override
					public void run() {
						// The last argument is 1 only for the first finger down; every other event
						// passes 0.
						mRenderer.onTouch(0, point_x, point_y, 1);
					}
				});
				break;
			case MotionEvent.ACTION_MOVE:
				performClick();
				// A move queues one event per active pointer, all with type 2.
				for (int i = 0; i < pointerCount; i++) {
					final float point_x2 = event.getX(i);
					final float point_y2 = event.getY(i);
					queueEvent(new Runnable() {
						@Override
						public void run() {
							mRenderer.onTouch(2, point_x2, point_y2, 0);
						}
					});
				}
				break;
			case MotionEvent.ACTION_UP:
				performClick();
				final float point_x3 = event.getX(0);
				final float point_y3 = event.getY(0);
				queueEvent(new Runnable() {
					@Override
					public void run() {
						mRenderer.onTouch(1, point_x3, point_y3, 0);
					}
				});
				break;
			case MotionEvent.ACTION_POINTER_UP:
				performClick();
				final float point_x4 = event.getX(pointerIndex);
				final float point_y4 = event.getY(pointerIndex);
				queueEvent(new Runnable() {
					@Override
					public void run() {
						mRenderer.onTouch(1, point_x4, point_y4, 0);
					}
				});
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				performClick();
				final float point_x5 = event.getX(pointerIndex);
				final float point_y5 = event.getY(pointerIndex);
				queueEvent(new Runnable() {
					@Override
					public void run() {
						mRenderer.onTouch(0, point_x5, point_y5, 0);
					}
				});
				break;
			// An outside touch is reported to the renderer as an up.
			case MotionEvent.ACTION_OUTSIDE:
				performClick();
				final float point_x6 = event.getX(pointerIndex);
				final float point_y6 = event.getY(pointerIndex);
				queueEvent(new Runnable() {
					@Override
					public void run() {
						mRenderer.onTouch(1, point_x6, point_y6, 0);
					}
				});
				break;
			// Cancel queues nothing for the renderer.
			case MotionEvent.ACTION_CANCEL:
				break;
		}
		// Returns true for every action, so the view keeps receiving the rest of each gesture.
		return true;
	}
}
