package com.zalmevex.stubs.gl;

import android.opengl.GLSurfaceView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowGLSurfaceView;

/**
 * Stand-in for the GPU and EGL behind android.opengl.GLSurfaceView, which Robolectric can't give.
 * Registered with shadows= in robolectric.properties. Once the view is laid out with a size, it
 * calls the renderer's onSurfaceCreated and onSurfaceChanged with that size, then runs the
 * queueEvent runnables and one onDrawFrame per requestRender, in order, on one thread of its own.
 * The renderer draws into {@link NullGL10}, which draws nothing.
 */
@Implements(GLSurfaceView.class)
public class ShadowRendererGLSurfaceView extends ShadowGLSurfaceView {
	private static final List<ExecutorService> glThreads = new ArrayList<ExecutorService>();

	@RealObject
	private GLSurfaceView realView;
	private GLSurfaceView.Renderer renderer;
	private ExecutorService glThread;
	private final GL10 gl = NullGL10.create();
	private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
	private boolean created;
	private int width, height;

	@Implementation
	protected void setRenderer(GLSurfaceView.Renderer renderer) {
		this.renderer = renderer;
		glThread = Executors.newSingleThreadExecutor(r -> {
			Thread t = new Thread(r, "GLThread stand-in");
			t.setDaemon(true);
			return t;
		});
		synchronized (glThreads) {
			glThreads.add(glThread);
		}
		realView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom,
					int oldLeft, int oldTop, int oldRight, int oldBottom) {
				surfaceChanged(right - left, bottom - top);
			}
		});
	}

	private void surfaceChanged(final int w, final int h) {
		if (w <= 0 || h <= 0 || (w == width && h == height)) {
			return;
		}
		width = w;
		height = h;
		glThread.execute(() -> {
			if (!created) {
				created = true;
				renderer.onSurfaceCreated(gl, null);
			}
			renderer.onSurfaceChanged(gl, w, h);
			renderer.onDrawFrame(gl);
		});
	}

	@Implementation
	protected void setRenderMode(int renderMode) {
		this.renderMode = renderMode;
	}

	@Implementation
	protected int getRenderMode() {
		return renderMode;
	}

	@Implementation
	protected void queueEvent(Runnable r) {
		glThread.execute(r);
	}

	@Implementation
	protected void requestRender() {
		glThread.execute(() -> {
			if (created) {
				renderer.onDrawFrame(gl);
			}
		});
	}

	@Resetter
	public static void reset() {
		synchronized (glThreads) {
			for (ExecutorService e : glThreads) {
				e.shutdownNow();
			}
			glThreads.clear();
		}
		ShadowGLSurfaceView.reset();
	}
}
