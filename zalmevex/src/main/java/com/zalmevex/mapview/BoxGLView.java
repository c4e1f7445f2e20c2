/*
 * Wraps a GLSurfaceView whose renderer draws up to six textured faces and then the map polygons,
 * and redraws only when asked. Camera matrices from the caller are cloned into a queue and applied
 * on the GL thread. Image loads run on a looper-backed download thread: it reads a cached file or
 * downloads it, then hands the bitmap to the GL thread to become a texture. Surface size changes,
 * and the sixth finished image load, are posted back through a handler to the listener.
 */
package com.zalmevex.mapview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalmevex.mapview.util.PointUtil;
import com.zalmevex.mapview.util.RoRQueue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/*

 GLSurfaceView必须实现renderer接口，其有下几个回调:
 onSurfaceCreate(GL gl):当surface创建时调用，主要设置一些gl的固定设置
 onSurfaceChanged(GL gl,int width,int height):当surface大小改变时调用，参数是surface大小的宽度
 高度将用于重设视图区域，在opengl世界里是以原点为地图宽高中点来计算位置。onDrawFrame(GL gl):
 当surface刷新时调用。

 */
class BoxGLView extends GLSurfaceView {

	interface OnGLViewListener {
		/*
		 * 当发生变化时会调用此方法，提供了宽，高等数据
		 */
		void onSurfaceChanged(SurfaceChangeData scd);

		void onImageLoadOver();
	}

	/**
	 * Must be set before the surface first changes or the sixth image finishes, because the UI
	 * handler calls it without a null check.
	 */
	OnGLViewListener glViewListener;

	public BoxGLView(Context context) {
		super(context);
	}

	void refresh(Projector project) {
		br.refreshMatrix(project);
	}

	void onTouch(int action, PointUtil pu) {
		br.refreshOnToucch(action, pu);
	}

	MapPolygons getPolygons() {
		return br.getPolygons();
	}

	/**
	 * Building the renderer here starts its download thread as soon as the view is constructed.
	 */
	BoxRender br = new BoxRender();

	/**
	 * Call once. RENDERMODE_WHEN_DIRTY means frames are drawn only after requestRender, which the
	 * matrix update and texture creation call.
	 */
	public void init() {
		this.setRenderer(br);
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}

	/**
	 * Blocks the calling thread, polling every 10 ms, until the download thread's looper has
	 * created its handler. The id must be 0 to 5 because it indexes textures.
	 */
	public void getImageAsync(String path, String url, int id) {
		// 下载线程的handler还没准备好时等待重试
		while (!br.refreshImage(url, path, id)) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * 类似于AsyncTask，可以方便的在GL线程中更新TEXTURE和VBO
	 */
	class BoxRender implements Renderer {

		MapPolygons polygons = new MapPolygons(true, -0.25F);

		/**
		 * Holds clones, so later changes the caller makes to its Projector cannot alter a queued
		 * matrix.
		 */
		RoRQueue renderMsg = new RoRQueue(50);// 存放从地图传来的变换信息

		Handler downloadThreadHandler;// 下载线程的handler

		GL10 mGL;

		Texture textures[] = new Texture[6];// 六面的纹理

		public BoxRender() {
			downloadThread.start();
		}

		MapPolygons getPolygons() {
			return polygons;
		}

		void refreshOnToucch(int action, PointUtil pu) {
			polygons.onTouch(action, pu);
		}

		/*
		 * 
		 * 该参数设置一个RoRQueue类用于提供一个接受主线程的存储信息的地方，该线程用于提供这么一个信息回传地。
		 * 数据是一个Projector对象，其中包含地图变换信息。 该线程用于处理相机的事件调用。
		 */
		void refreshMatrix(Projector project) {
			renderMsg.add(project.clone());// 把变换矩阵放在运算队列中
			// Each call queues one GL event, but that event drains the whole queue and keeps only
			// the newest matrix, so a burst of calls collapses into a single matrix load. Later
			// events find the queue empty, get null and return.
			queueEvent(new Runnable() {
				@Override
				public void run() {
					Projector pro = (Projector) renderMsg.remove();// 获取变换矩阵
					Projector tmp = pro;
					while ((tmp = (Projector) renderMsg.remove()) != null) {
						pro = tmp;// 获取变换矩阵
					}
					// mGL stays null until onSurfaceChanged, so updates that arrive earlier are
					// dropped.
					if (pro == null || mGL == null) {
						return;
					}
					mGL.glMatrixMode(GL10.GL_PROJECTION);
					mGL.glLoadMatrixf(pro.getProjectMatrix(), 0);
					mGL.glMatrixMode(GL10.GL_MODELVIEW);
					mGL.glLoadMatrixf(pro.getModelMatrix(), 0);
					requestRender();
				}
			});
		}

		/**
		 * Bound to the looper of the thread that constructs the renderer. what 0 carries
		 * SurfaceChangeData; what 1 signals that six images have loaded.
		 */
		Handler mUIThread = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == 0) {
					glViewListener.onSurfaceChanged((SurfaceChangeData) msg.obj);
				} else if (msg.what == 1) {
					glViewListener.onImageLoadOver();
				}
				return true;
			}
		});

		/**
		 * Looper.loop never returns, so posted GetBoxThread tasks run one at a time in posting
		 * order.
		 */
		Thread downloadThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				downloadThreadHandler = new Handler();
				Looper.loop();
			}
		});

		public boolean refreshImage(String url, String path, int id) {
			if (downloadThreadHandler == null)
				return false;
			downloadThreadHandler.post(new GetBoxThread(url, path, id));
			return true;
		}

		/**
		 * Counts completed loads, failed ones included. It is only touched on the GL thread and is
		 * never reset, so onImageLoadOver fires at most once.
		 */
		int imageCount = 0;

		@Override
		public void onDrawFrame(GL10 gl) {
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
			polygons.refresh();
			gl.glEnable(GL10.GL_DEPTH_TEST);
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			// Faces are drawn with depth test and texturing on. Those states are then switched
			// off, and only the vertex array is re-enabled for polygons.draw.
			for (int i = 0; i < textures.length; i++) {
				if (textures[i] != null)
					textures[i].draw(mGL);
			}
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glDisable(GL10.GL_TEXTURE_2D);
			gl.glDisable(GL10.GL_DEPTH_TEST);
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			polygons.draw(gl);
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			// For example, 1080x1920 gives a ratio of 0.5625, so the frustum spans x from -0.5625
			// to 0.5625 and y from -1 to 1, at near 1.
			float ratio = (float) width / height;/* 图像的比例 */
			gl.glViewport(0, 0, width, height);
			gl.glMatrixMode(GL10.GL_PROJECTION);
			gl.glLoadIdentity();/* 调用此句之后，矩阵变换回初始状态。相当于一个复位操作 */
			mGL = gl;
			SurfaceChangeData scd = new SurfaceChangeData(width, height);
			scd.width = width;
			scd.height = height;
			scd.left = -ratio;
			scd.right = ratio;
			scd.bottom = -1;
			scd.top = 1;
			scd.near = 1;
			scd.far = 10000;
			scd.lookZ = 1;

			gl.glFrustumf(scd.left, scd.right, scd.bottom, scd.top, scd.near, scd.far);/* 设置其视景体，即投影空间 */
			gl.glMatrixMode(GL10.GL_MODELVIEW);/* 设置模视图矩阵 */
			gl.glLoadIdentity();/* 调用此句之后，矩阵变换回初始状态。相当于一个复位操作 */
			mUIThread.sendMessage(mUIThread.obtainMessage(0, scd));

		}

		@Override
		public void onSurfaceCreated(GL10 g, EGLConfig config) {
			// Fixed state: alpha blending, plus an alpha test that discards fragments with alpha
			// at or below 0.1.
			g.glDisable(GL10.GL_DITHER);
			g.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
			g.glShadeModel(GL10.GL_SMOOTH);
			/* 设置清屏背景为灰色 */
			g.glClearColor(0.5f, 0.5f, 0.5f, 1f);
			g.glEnable(GL10.GL_TEXTURE_2D);
			g.glEnable(GL10.GL_BLEND);
			g.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);// 设置颜色混合模式
			g.glEnable(GL10.GL_ALPHA_TEST);
			g.glAlphaFunc(GL10.GL_GREATER, 0.1f);// 设置透明度测试
		}

		/**
		 * Runs on the GL thread through queueEvent. The count rises before the null checks, so a
		 * failed load still counts toward six.
		 */
		class CreatTextureThread implements Runnable {

			Bitmap bmp;
			int id;

			public CreatTextureThread(Bitmap bmp, int id) {
				this.bmp = bmp;
				this.id = id;
			}

			@Override
			public void run() {
				imageCount++;
				if (imageCount == 6)
					mUIThread.sendEmptyMessage(1);
				if (mGL == null || bmp == null) {
					return;
				}
				// Deletes the old texture before replacing it. The bitmap is recycled after upload
				// and must not be used again.
				if (textures[id] != null) {
					textures[id].delete(mGL);
				}
				textures[id] = BoxUtil.createBoxTexture(mGL, bmp, id);
				bmp.recycle();
				requestRender();
			}
		}

		/**
		 * Runs on the download thread. It tries the cached file at path first and downloads from
		 * url only if decoding fails.
		 */
		class GetBoxThread implements Runnable {
			String url;
			String path;
			int id;

			public GetBoxThread(String url, String path, int id) {
				this.url = url;
				this.path = path;
				this.id = id;
			}

			@Override
			public void run() {
				try {
					Bitmap bmp = BitmapFactory.decodeFile(path);
					if (bmp != null) {
						queueEvent(new CreatTextureThread(bmp, id));
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					URL imageUrl = new URL(url);
					InputStream is = imageUrl.openStream();
					// Overwrites path, copying 1 KB chunks until read returns 0 or less.
					OutputStream os = new FileOutputStream(new File(path));
					byte buffer[] = new byte[1024];
					int len = 0;
					while ((len = is.read(buffer)) > 0) {
						os.write(buffer, 0, len);
					}
					os.close();
					is.close();
					Bitmap bmp = BitmapFactory.decodeFile(path);
					if (bmp != null) {
						queueEvent(new CreatTextureThread(bmp, id));
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A partial file would be decoded as the tile from now on.
					new File(path).delete();
				}
				// Reached on every failure path, so the GL side still gets a null-bitmap event and
				// the count advances.
				queueEvent(new CreatTextureThread(null, id));
			}
		}
	}

}
