/*
 * Renders the map on demand: image tiles when the map is an image map, then polygons and models.
 * Callers submit a RefreshMsg through refresh; its model matrix is queued, and a GL-thread task
 * loads only the newest queued matrix and requests a render. Surface creation and size changes are
 * passed back through a Handler tied to the thread that set the render listener. init must run
 * first. mGL is stored by onSurfaceChanged and cleared by onPause, and it decides whether refresh
 * and background-color changes reach GL.
 */
package com.zalmevex.mapview;

import android.content.Context;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import com.zalmevex.mapview.util.ColorUtil;
import com.zalmevex.mapview.util.PointUtil;
import com.zalmevex.mapview.util.RoRQueue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class MapGLView extends GLSurfaceView {

	interface OnRenderListener {
		/*
		 * 当发生变化时会调用此方法，提供了宽，高等数据
		 */
		void onSurfaceChanged(SurfaceChangeData scd);

		void onCreate();
	}

	interface OnRenderRefreshListener {
		void onRefresh(RefreshMsg rm);
	}

	/**
	 * Written and read both on the GL thread and on callers' threads, so volatile makes each side
	 * see the latest value.
	 */
	private volatile GL10 mGL;

	private MapRender render;

	private int bkColor = Color.DKGRAY;

	private OnRenderListener renderListener;

	public MapGLView(Context context) {
		super(context);
	}

	public MapGLView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/*
	 * 把地图变换信息提交给渲染线程，GL还没初始化时返回false
	 */
	boolean refresh(RefreshMsg rm) {
		return render.refreshModelMatrix(rm);
	}

	/**
	 * Creates the renderer. refresh and destroyTexture need this to have run.
	 */
	public void init() {
		render = new MapRender();
		setRenderer(render);
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}

	public void destroyTexture() {
		if (render.mTextures != null) {
			render.mTextures.destroy();
		}
	}

	@Override
	public void onPause() {
		// Cleared before pausing, so refresh returns false and any GL tasks still queued return
		// without touching GL.
		mGL = null;
		super.onPause();
	}

	MapRender getRender() {
		return render;
	}

	/*
	 * 类似于AsyncTask，可以方便的在GL线程中更新TEXTURE和VBO
	 */
	class MapRender implements Renderer {

		private Handler mCreateListenerThread;

		private MapPolygons mPolygons = new MapPolygons(true, 0);

		private MapModels mModels = new MapModels();

		private long lastRefresh;

		private OnRenderRefreshListener refreshListener;

		/**
		 * Holds model matrices from refreshModelMatrix until a GL task drains them; each entry is
		 * a float[].
		 */
		private RoRQueue ThreadMessages = new RoRQueue(100);

		private boolean imageMap = false;

		private MapTextrues mTextures = new MapTextrues(MapGLView.this);

		public MapRender() {
		}

		public void setRenderRefrshListener(OnRenderRefreshListener l) {
			refreshListener = l;
		}

		void setOnRenderListener(OnRenderListener l) {
			renderListener = l;
			// This Handler binds to the calling thread's looper. It must exist before the surface
			// is created, since onSurfaceCreated and onSurfaceChanged post to it.
			mCreateListenerThread = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					if (msg.what == 0) {
						renderListener.onCreate();
					}else if (msg.what == 1) {
						SurfaceChangeData scd = (SurfaceChangeData) msg.obj;
						renderListener.onSurfaceChanged(scd);
					}
					// Returning false lets the Handler's own handleMessage run too, and that
					// method does nothing here.
					return false;
				}
			});
		}

		public MapPolygons getMapPolygons() {
			return mPolygons;
		}

		public MapModels getMapModels() {
			return mModels;
		}

		void onTouch(int mode, PointUtil pu) {
			mPolygons.onTouch(mode, pu);
		}

		/**
		 * Returns false until onSurfaceChanged stores mGL. refreshBound and the refresh listener
		 * run on the calling thread, and refreshListener must be set.
		 */
		boolean refreshModelMatrix(RefreshMsg rm) {
			if (mGL == null) {// GL还没初始化
				return false;
			}
			Projector project = rm.projector;
			DefaultMap map = rm.map;
			// Set on the caller's thread and read by onDrawFrame to decide whether tiles are
			// refreshed and drawn.
			imageMap = map.isImageMap;
			if (imageMap) {
				mTextures.refreshBound(rm.region, map);
			}
			float modelMatrix[] = project.getModelMatrix();
			ThreadMessages.add(modelMatrix);
			queueEvent(new Runnable() {
				@Override
				public void run() {
					float[] msg = null;
					try {
						// Spaces out the GL tasks. Example: if the last task stamped its time 15
						// ms ago, it sleeps 25 ms; if more than 40 ms have passed, it clamps to 0
						// and runs at once.
						long needTime = 40 - (System.currentTimeMillis() - lastRefresh);
						if (needTime < 0) {
							needTime = 0;
						}
						lastRefresh = System.currentTimeMillis();
						Thread.sleep(needTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Drains the queue and keeps only the newest matrix.
					while (true) {
						float[] mm = (float[]) ThreadMessages.remove();
						if (mm == null) {
							break;
						}
						msg = mm;
					}
					// Read once into a local, so an onPause on another thread cannot null it
					// between the check and the GL calls.
					GL10 gl = mGL;
					if (msg == null || gl == null) {
						return;
					}
					gl.glMatrixMode(GL10.GL_MODELVIEW);
					gl.glLoadMatrixf(msg, 0);
					requestRender();
				}
			});
			// Runs at once on the calling thread, before the queued matrix reaches GL.
			refreshListener.onRefresh(rm);
			return true;
		}

		@Override
		public void onDrawFrame(GL10 gl) {
			if (imageMap) {
				mTextures.refresh(gl);
			}
			mPolygons.refresh();
			mModels.refresh();
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
			// Tiles and polygons draw without depth test; only models use it.
			gl.glDisable(GL10.GL_DEPTH_TEST);
			if (imageMap) {
				gl.glEnable(GL10.GL_TEXTURE_2D);
				gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				mTextures.draw(gl);
				gl.glDisable(GL10.GL_TEXTURE_2D);
				gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			}
			// Left enabled after this call, and both polygons and models draw with it.
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			mPolygons.draw(gl);
			gl.glEnable(GL10.GL_DEPTH_TEST);
			mModels.draw(gl);
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			// Keeps the first GL handle. onPause clears it.
			if (mGL == null) {
				mGL = gl;
			}
			gl.glViewport(0, 0, width, height);
			gl.glMatrixMode(GL10.GL_PROJECTION);
			gl.glLoadIdentity();/* 调用此句之后，矩阵变换回初始状态。相当于一个复位操作 */
			SurfaceChangeData scd = new SurfaceChangeData(width, height);
			// The frustum bounds come from SurfaceChangeData's constructor, and the same object
			// goes to the listener, so both use one projection.
			gl.glFrustumf(scd.left, scd.right, scd.bottom, scd.top, scd.near, scd.far);
			mCreateListenerThread.sendMessage(mCreateListenerThread.obtainMessage(1, scd));
		}

		@Override
		public void onSurfaceCreated(GL10 g, EGLConfig config) {
			g.glDisable(GL10.GL_DITHER);
			g.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
			g.glShadeModel(GL10.GL_SMOOTH);
			/* 设置清屏背景色 */
			float[] color = ColorUtil.makeColor4f(bkColor);
			g.glClearColor(color[0], color[1], color[2], color[3]);
			g.glEnable(GL10.GL_DEPTH_TEST);
			g.glEnable(GL10.GL_BLEND);
			g.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);// 设置颜色混合模式
			g.glEnable(GL10.GL_ALPHA_TEST);
			g.glAlphaFunc(GL10.GL_GREATER, 0.1f);// 设置透明度测试
			// Message 0 becomes onCreate on the listener's thread.
			mCreateListenerThread.sendMessage(mCreateListenerThread.obtainMessage(0));
		}
	}

	/**
	 * The color is always stored for onSurfaceCreated, and is applied at once only when a GL
	 * handle exists.
	 */
	void setBkColor(final int color) {
		bkColor = color;
		if (mGL != null) {
			queueEvent(new Runnable() {
				public void run() {
					// Reads the field rather than the argument, so when two calls are queued, both
					// apply the latest color.
					float[] ccolor = ColorUtil.makeColor4f(bkColor);
					GL10 gl = mGL;
					if (gl == null) {
						return;
					}
					gl.glClearColor(ccolor[0], ccolor[1], ccolor[2], ccolor[3]);
					requestRender();
				}
			});
		}
	}
}
