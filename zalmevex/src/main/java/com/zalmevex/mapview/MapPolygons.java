/*
 * Keeps a set of map polygons and renders them either through OpenGL ES vertex, color and index
 * buffers when threeDimensional is set, or as Canvas paths otherwise. In 3D mode, callers queue
 * polygon lists, color changes and touch events and set flags; refresh() drains the queues,
 * rebuilds or patches the shared buffers, and draw(GL10) reads those buffers, so refresh() must
 * run before draw() for changes to appear. In 2D mode the list is replaced directly, refresh2D()
 * culls by bounding box and rebuilds screen paths, and draw2D() and onTouch2D() act only on
 * polygons it marked visible. A press followed by a release within 150 ms counts as a click and
 * reaches the polygon's listener.
 */
package com.zalmevex.mapview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import com.zalmevex.mapview.util.ColorUtil;
import com.zalmevex.mapview.util.PointUtil;
import com.zalmevex.mapview.util.PolygonUtil;
import com.zalmevex.mapview.util.RoRQueue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * 多边形绘制类
 */
public class MapPolygons {

	/**
	 * Requests are posted here and consumed only in refresh(); a failed add() makes
	 * refreshPolygons and refreshPolygonsColor return false.
	 */
	private RoRQueue dataAddMsg = new RoRQueue(50); // 接收数据添加消息
	private RoRQueue touchMsg = new RoRQueue(50); // 接收对象点击消息
	private RoRQueue changeColorMsg = new RoRQueue(50); // 接收颜色刷新消息

	private ArrayList<Polygon> polygons = new ArrayList<MapPolygons.Polygon>(); // 所有多边形信息
	/**
	 * Set when a polygon list is queued; refresh() clears it and rebuilds every GL buffer from the
	 * newest queued list.
	 */
	private boolean refresh; // 刷新请求
	/**
	 * Set alongside a queued color change; refresh() resets it before draining changeColorMsg.
	 */
	private volatile boolean refreshColor = false; // 刷新请求
	/**
	 * Z coordinate given to every vertex in the 3D vertex buffer.
	 */
	private float zPos = 0.0f;
	private boolean threeDimensional; // 是否是3d

	private Handler mUIThread; // 主线程Handler

	public MapPolygons(boolean threeDimensional, float zPos) {
		this.zPos = zPos;
		this.threeDimensional = threeDimensional;

		// 创建主线程Handler
		mUIThread = new Handler(new Handler.Callback() {

			// The Handler is created without an explicit Looper, so this runs on the looper of the
			// thread that built this object; what 0 carries a click queued by refreshOntouch().
			@Override
			public boolean handleMessage(Message msg) {

				if (msg.what == 0) {
					OnTouchMsg ot = (OnTouchMsg) msg.obj;
					ot.p.listener.onClick(ot.p, ot.mps);
				}

				return true;
			}
		});
	}

	// 根据对象返回对象的多边形
	public ArrayList<Polygon> findPolygonsByObjs(List<Object> objs) {
		// Results follow the order of objs and a polygon is added once per matching entry, so
		// duplicate objects give duplicate polygons; polygons with a null obj never match.
		ArrayList<Polygon> ret = new ArrayList<MapPolygons.Polygon>();

		for (int i = 0; i < objs.size(); i++) {
			Object obj = objs.get(i);

			for (int j = 0; j < polygons.size(); j++) {
				Polygon p = polygons.get(j);

				if (p.obj != null && p.obj.equals(obj)) {
					ret.add(p);
				}
			}
		}

		return ret;
	}

	/**
	 * Linear search returning the first polygon whose obj equals the argument, or null when none
	 * does.
	 */
	public Polygon findPolygonByObj(Object obj) {
		for (int i = 0; i < polygons.size(); i++) {
			Polygon p = polygons.get(i);

			if (p.obj != null && p.obj.equals(obj)) {
				return p;
			}
		}

		return null;
	}

	// 创建多边形
	public Polygon createPolygon(float[] points, int normalColor,
			int normalBodercolor, boolean np) {
		// Returns null when triangulation fails; otherwise the polygon has its colors, center and
		// bounding box set, but it is not part of this set until passed to refreshPolygons.
		Polygon ret = new Polygon();

		// 顶点数据
		ret.points = points;
		// 索引数据
		ret.indices = PolygonUtil.getTrianglesIndices(points, np);
		if (ret.indices == null) {
			return null;
		}

		ret.normalColor = normalColor;
		ret.normalBorderColor = normalBodercolor;

		// 用于2d渲染的相关缓冲区
		ret.center = new float[] { 0, 0 };
		// The center is the plain average of the vertices, e.g. {0,0, 4,0, 4,2, 0,2} gives (8/4,
		// 4/4) = (2, 1).
		for (int i = 0; i < points.length / 2; i++) {
			ret.center[0] += points[i * 2];
			ret.center[1] += points[i * 2 + 1];
		}

		ret.center[0] /= points.length / 2;
		ret.center[1] /= points.length / 2;
		// Sized like points so createPath() can project into it without reallocating.
		ret.scrPoints = new float[points.length];

		// 求多边形外围矩形
		ret.region = new float[] { ret.points[0], ret.points[1], ret.points[0],
				ret.points[1] };
		// region holds {minX, minY, maxX, maxY}; for the rectangle above it becomes {0, 0, 4, 2},
		// which refresh2D() compares with the screen rectangle.
		for (int i = 0; i < ret.points.length / 2; i++) {
			float x = ret.points[i * 2];
			float y = ret.points[i * 2 + 1];

			ret.region[0] = (ret.region[0] < x) ? ret.region[0] : x;
			ret.region[1] = (ret.region[1] < y) ? ret.region[1] : y;
			ret.region[2] = (ret.region[2] > x) ? ret.region[2] : x;
			ret.region[3] = (ret.region[3] > y) ? ret.region[3] : y;
		}

		return ret;
	}

	// 刷新颜色
	public boolean refreshPolygonsColor(List<Polygon> polygons) {
		// Only 3D mode has color buffers, so 2D callers get false; the list is copied so later
		// changes to the caller's list do not alter what refreshColor() applies.
		if (threeDimensional) {
			ArrayList<Polygon> p = new ArrayList<MapPolygons.Polygon>();
			p.addAll(polygons);

			if (changeColorMsg.add(p)) {
				refreshColor = true;
			} else {
				return false;
			}
		} else {
			return false;
		}

		return true;
	}

	// 刷新一些多边形
	public boolean refreshPolygons(List<Polygon> polygons) {
		if (this.threeDimensional) {
			ArrayList<Polygon> p = new ArrayList<MapPolygons.Polygon>();
			p.addAll(polygons);

			if (dataAddMsg.add(p)) {
				refresh = true;
			} else {
				return false;
			}
		} else {
			// In 2D mode the list is replaced at once and a null argument just clears it; in 3D
			// mode a copy is queued and the buffers are rebuilt on the next refresh().
			this.polygons.clear();

			if (polygons == null) {
				return true;
			}

			for (int i = 0; i < polygons.size(); i++) {
				this.polygons.add(polygons.get(i));
			}
		}

		return true;
	}

	// 触摸消息
	class OnTouchMsg {
		int action;
		PointUtil mps;
		Polygon p;
	}

	// 触摸消息
	void onTouch(int action, PointUtil mps) {
		// Only down and up events are queued and moves are ignored; the hit test happens later in
		// refreshOntouch() against the polygon list current at that time.
		if (action == MotionEvent.ACTION_DOWN
				|| action == MotionEvent.ACTION_UP) {
			OnTouchMsg otm = new OnTouchMsg();

			otm.action = action;
			otm.mps = mps;

			touchMsg.add(otm);
		}
	}

	// 相关的顶点缓冲，颜色缓冲，索引缓冲
	private FloatBuffer vertexBuf, borderColorBuf; // 顶点信息缓冲区
	private FloatBuffer colorsBuf; // 颜色缓冲区
	private ShortBuffer indicesBuf; // 索引缓冲区
	private ShortBuffer lineIndicesBuf; // 线索引缓冲区

	// 刷新颜色
	private void refreshColor() {
		// Writes each queued polygon's normal colors over its own slice of colorsBuf and
		// borderColorBuf; polygons with colorLength 0, such as ones never laid out by refresh(),
		// are skipped.
		while (true) {
			@SuppressWarnings("unchecked")
			List<Polygon> tem = (List<Polygon>) changeColorMsg.remove(); // 获取队列消息

			if (tem == null) {
				break;
			}

			List<Polygon> ps = tem;

			// 刷新颜色数据
			for (int i = 0; i < ps.size(); i++) {
				Polygon p = ps.get(i);

				if (p.colorLength > 0) {
					float[] color = ColorUtil.makeColor4f(p.normalColor);
					float[] bodercolor = ColorUtil
							.makeColor4f(p.normalBorderColor);
					for (int j = 0; j < p.colorLength / 4; j++) {
						// Absolute put() leaves the buffer position unchanged, so draw() still
						// reads from index 0.
						colorsBuf.put(j * (4) + p.colorOffset, color[0]);
						colorsBuf.put(j * (4) + p.colorOffset + 1, color[1]);
						colorsBuf.put(j * (4) + p.colorOffset + 2, color[2]);
						colorsBuf.put(j * (4) + p.colorOffset + 3, color[3]);

						borderColorBuf
								.put(j * (4) + p.colorOffset, bodercolor[0]);
						borderColorBuf.put(j * (4) + p.colorOffset + 1,
								bodercolor[1]);
						borderColorBuf.put(j * (4) + p.colorOffset + 2,
								bodercolor[2]);
						borderColorBuf.put(j * (4) + p.colorOffset + 3,
								bodercolor[3]);
					}
				}
			}
		}
	}

	// 刷新鼠标点击消息
	private void refreshOntouch() {
		while (true) {
			OnTouchMsg otm = (OnTouchMsg) touchMsg.remove(); // 获取队列消息

			if (otm == null) {
				break;
			}

			// Every polygon with a listener is checked, so overlapping polygons can all be pressed
			// by one down event.
			for (int i = 0; i < polygons.size(); i++) {
				Polygon p = polygons.get(i);

				if (p.listener != null) {
					// On release, each pressed polygon goes back to its normal colors; it counts
					// as a click only when less than 150 ms passed since its press.
					if (otm.action == MotionEvent.ACTION_UP) {
						if (p.pressed) {
							float[] color = ColorUtil.makeColor4f(p.normalColor);
							float[] bodercolor = ColorUtil
									.makeColor4f(p.normalBorderColor);

							// 更新颜色数据
							for (int j = 0; j < p.colorLength / 4; j++) {
								colorsBuf.put(j * (4) + p.colorOffset, color[0]);
								colorsBuf.put(j * (4) + p.colorOffset + 1,
										color[1]);
								colorsBuf.put(j * (4) + p.colorOffset + 2,
										color[2]);
								colorsBuf.put(j * (4) + p.colorOffset + 3,
										color[3]);

								borderColorBuf.put(j * (4) + p.colorOffset,
										bodercolor[0]);
								borderColorBuf.put(j * (4) + p.colorOffset + 1,
										bodercolor[1]);
								borderColorBuf.put(j * (4) + p.colorOffset + 2,
										bodercolor[2]);
								borderColorBuf.put(j * (4) + p.colorOffset + 3,
										bodercolor[3]);
							}

							p.pressed = false;
							// For example, down at t=1000 and up at t=1120 gives 120 < 150, a
							// click; up at t=1200 gives 200 and no click.
							if (System.currentTimeMillis() - p.lastDownTime < 150) {
								// Each click gets its own message, as several polygons can be
								// released in one pass.
								OnTouchMsg clicked = new OnTouchMsg();
								clicked.p = p;
								clicked.mps = p.lastPressPoint;
								// what 0 is the only case handleMessage acts on.
								mUIThread.sendMessage(mUIThread.obtainMessage(
										0, clicked));
							}
						}
					} else if (otm.action == MotionEvent.ACTION_DOWN) {
						// Hit testing uses world coordinates against the triangulated polygon,
						// whereas the 2D path tests screen pixels.
						if (PolygonUtil.containsPoint(p.points, p.indices,
								otm.mps.world)) {
							float[] color = ColorUtil
									.makeColor4f(p.pressedColor);
							float[] bodercolor = ColorUtil
									.makeColor4f(p.pressedBorderColor);

							// 更新颜色数据
							p.lastPressPoint = otm.mps;
							for (int j = 0; j < p.colorLength / 4; j++) {
								colorsBuf.put(j * (4) + p.colorOffset, color[0]);
								colorsBuf.put(j * (4) + p.colorOffset + 1,
										color[1]);
								colorsBuf.put(j * (4) + p.colorOffset + 2,
										color[2]);
								colorsBuf.put(j * (4) + p.colorOffset + 3,
										color[3]);

								borderColorBuf.put(j * (4) + p.colorOffset,
										bodercolor[0]);
								borderColorBuf.put(j * (4) + p.colorOffset + 1,
										bodercolor[1]);
								borderColorBuf.put(j * (4) + p.colorOffset + 2,
										bodercolor[2]);
								borderColorBuf.put(j * (4) + p.colorOffset + 3,
										bodercolor[3]);
							}

							p.lastDownTime = System.currentTimeMillis();
							p.pressed = true;
						}
					}
				}
			}
		}
	}

	// 刷新数据
	void refresh() {
		// Color changes and touches patch the buffers that exist at this moment; a rebuild later
		// in the same call writes normal colors for every polygon again.
		if (refreshColor) {
			refreshColor = false;
			refreshColor();
		}

		refreshOntouch();

		if (refresh) {
			refresh = false;

			polygons.clear();

			List<Polygon> ps = null;

			// 取出所有数据消息,只保留最后一次的数据
			while (true) {
				@SuppressWarnings("unchecked")
				List<Polygon> tem = (List<Polygon>) dataAddMsg.remove(); // 获取队列消息

				if (tem != null) {
					ps = tem;
				} else {
					break;
				}
			}

			if (ps == null) {
				return;
			}

			for (int i = 0; i < ps.size(); i++) {
				polygons.add(ps.get(i));
			}

			// 准备各buffer存储区
			int pointsLength = 0;
			int indicesLength = 0;
			int lineIndicesLength = 0;
			int colorLength = 0;
			int borderColorLength = 0;

			// Offsets are running totals in floats or shorts. For two quads, the first gets
			// pointsOffset 0, 12 vertex floats, 8 line indices and 16 color floats; the second
			// starts at pointsOffset 12, i.e. vertex 12/3 = 4.
			for (int i = 0; i < polygons.size(); i++) {
				Polygon p = polygons.get(i);

				p.pointsOffset = pointsLength; // 顶点的偏移量(以float计,每3个为一个顶点)
				p.indicesOffset = indicesLength; // 索引的偏移量
				p.lineIndicesOffset = lineIndicesLength; // 线索引的偏移量
				p.colorOffset = colorLength; // 颜色的偏移量
				p.borderColorOffset = borderColorLength; // 颜色的偏移量

				p.pointsLength = (p.points.length / 2) * 3;
				p.indicesLength = p.indices.length;
				// Two line indices per edge, and a closed ring has as many edges as vertices,
				// giving points.length entries.
				p.lineIndicesLength = (p.points.length);
				p.colorLength = (p.points.length / 2) * 4;
				p.borderColorLength = p.colorLength;

				pointsLength += p.pointsLength;
				indicesLength += p.indicesLength;
				lineIndicesLength += p.lineIndicesLength;
				colorLength += p.colorLength;
				borderColorLength += p.borderColorLength;
			}

			// 准备3d模型的顶点缓冲区
			ByteBuffer vbb = ByteBuffer.allocateDirect(pointsLength * 4);
			vbb.order(ByteOrder.nativeOrder());
			vertexBuf = vbb.asFloatBuffer();

			// 准备3d模型的索引缓冲区
			ByteBuffer ibb = ByteBuffer.allocateDirect(indicesLength * 2);
			ibb.order(ByteOrder.nativeOrder());
			indicesBuf = ibb.asShortBuffer();

			// 准备3d模型的线索引缓冲区
			ByteBuffer lineibb = ByteBuffer.allocateDirect(lineIndicesLength * 2);
			lineibb.order(ByteOrder.nativeOrder());
			lineIndicesBuf = lineibb.asShortBuffer();

			// 准备3d模型的颜色缓冲区
			ByteBuffer cbb = ByteBuffer.allocateDirect(colorLength * 4);
			cbb.order(ByteOrder.nativeOrder());
			colorsBuf = cbb.asFloatBuffer();

			// 准备3d模型的边框颜色缓冲区
			ByteBuffer borderCbb = ByteBuffer
					.allocateDirect(borderColorLength * 4);
			borderCbb.order(ByteOrder.nativeOrder());
			borderColorBuf = borderCbb.asFloatBuffer();

			// 构建缓冲区信息
			for (int i = 0; i < polygons.size(); i++) {
				Polygon p = polygons.get(i);
				float[] color = ColorUtil.makeColor4f(p.normalColor);
				float[] bodercolor = ColorUtil.makeColor4f(p.normalBorderColor);

				// 添加顶点数据
				for (int j = 0; j < p.points.length / 2; j++) {
					vertexBuf.put(p.points[j * 2]);
					vertexBuf.put(p.points[j * 2 + 1]);
					vertexBuf.put(zPos);

					// 添加颜色数据
					colorsBuf.put(color);
					borderColorBuf.put(bodercolor);

					// Each vertex j starts an edge to j+1; the modulo closes the ring, so in a
					// quad vertex 3 links back to vertex 0.
					lineIndicesBuf
							.put((short) ((p.pointsOffset / 3) + j));
					lineIndicesBuf.put((short) (((j + 1) % (p.points.length / 2)) + p.pointsOffset / 3));
				}

				// 添加索引信息
				for (int j = 0; j < p.indices.length; j++) {
					// Triangle indices are local to the polygon and are shifted by its first
					// vertex number; the sum is cast to short, so the total vertex count must fit
					// in a signed short.
					indicesBuf.put((short) (p.indices[j] + p.pointsOffset / 3));
				}
			}

			// Relative put() moved each position to the end; rewinding to 0 lets GL read from the
			// start.
			vertexBuf.position(0);
			indicesBuf.position(0);
			lineIndicesBuf.position(0);
			colorsBuf.position(0);
			borderColorBuf.position(0);
		}
	}

	// 3d绘制
	void draw(GL10 gl) {
		// Nothing is drawn until refresh() has built buffers at least once.
		if (vertexBuf != null) {
			gl.glEnableClientState(GL10.GL_COLOR_ARRAY);

			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuf);
			gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorsBuf);

			// capacity() equals the number of indices written because each buffer was sized
			// exactly in refresh(); the same vertices are drawn twice, filled with colorsBuf and
			// then outlined with borderColorBuf.
			gl.glDrawElements(GL10.GL_TRIANGLES, indicesBuf.capacity(),
					GL10.GL_UNSIGNED_SHORT, indicesBuf);

			gl.glColorPointer(4, GL10.GL_FLOAT, 0, borderColorBuf);
			gl.glDrawElements(GL10.GL_LINES, lineIndicesBuf.capacity(),
					GL10.GL_UNSIGNED_SHORT, lineIndicesBuf);

			gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		}
	}

	// 2d绘制
	void draw2D(Canvas ca) {
		for (int i = 0; i < polygons.size(); i++) {
			Polygon p = polygons.get(i);
			if (p.show2d) {
				p.draw(ca);
			}
		}
	}

	// 2D触摸事件
	void onTouch2D(int action, PointUtil mps) {
		for (int i = 0; i < polygons.size(); i++) {
			Polygon p = polygons.get(i);

			if (p.show2d) {
				p.onTouch(action, mps);
			}
		}
	}

	// 构建路径相关信息
	void refresh2D(Projector p, DefaultMap map, float[] screenR) {
		for (int i = 0; i < polygons.size(); i++) {
			Polygon polygon = polygons.get(i);

			// Polygons whose bounding box misses screenR = {minX, minY, maxX, maxY} are hidden and
			// keep their old path, e.g. region {0,0,4,2} against screen {5,0,10,10} is hidden
			// since 4 < 5.
			if (polygon.region[2] < screenR[0]
					|| polygon.region[0] > screenR[2]
					|| polygon.region[3] < screenR[1]
					|| polygon.region[1] > screenR[3]) {
				polygon.show2d = false;
				continue;
			}

			polygon.createPath(p, map);
			polygon.show2d = true;
		}
	}

	/**
	 * Inner class tied to its MapPolygons; the offset and length fields are valid only after
	 * refresh() has laid out the 3D buffers, and the 2D fields only after refresh2D().
	 */
	public class Polygon {
		// 顶点缓冲区数据
		float[] points;
		int pointsOffset; // 顶点缓冲区偏移量(3个float为一个位置单位)
		int pointsLength; // 顶点长度

		// 索引缓冲区数据
		short[] indices;
		int indicesOffset; // 索引缓冲区偏移量
		int indicesLength; // 索引长度

		int lineIndicesOffset; // 线索引缓冲区偏移量
		int lineIndicesLength; // 线索引信息

		// 颜色缓冲区数据
		public int normalColor; // 背景色
		public int normalBorderColor; // 边框色
		int pressedColor; // 按下时的背景色
		int pressedBorderColor; // 按下时的边框色

		int colorOffset; // 颜色缓冲区偏移量
		int colorLength; // 颜色长度

		int borderColorOffset; // 颜色缓冲区偏移量
		int borderColorLength; // 颜色长度

		// 事件处理
		long lastDownTime; // 上次按下的时间轴
		boolean pressed; // 是否处于按下状态
		PointUtil lastPressPoint; // 最后按下的点
		OnClickListener listener; // 点击监听器

		public Object obj;

		// 2d绘制用到的相关数据
		public float[] center; // 中心点
		float[] scrPoints; // 屏幕像素坐标
		float[] region; // 外围矩形区
		Path path; // 渲染用的路径信息
		boolean show2d;

		// 根据缩放及移位相关的信息构建路径信息
		void createPath(Projector p, DefaultMap map) {
			// scrPoints is filled in place, then joined into a closed outline starting at vertex
			// 0.
			p.world2f2ScrPoints(points, scrPoints);

			path = new Path();

			path.moveTo(scrPoints[0], scrPoints[1]);
			int size = scrPoints.length / 2;
			for (int i = 1; i < size; i++) {
				path.lineTo(scrPoints[i * 2], scrPoints[i * 2 + 1]);
			}

			path.close();
		}

		// 2d绘制
		void draw(Canvas ca) {
			// Nothing is drawn before createPath() has run; fill and 1-pixel outline use either
			// the pressed or the normal color pair.
			if (path != null) {
				Paint p = new Paint();

				if (pressed) {
					p.setColor(pressedColor);
					p.setStyle(Paint.Style.FILL);
					ca.drawPath(path, p);

					p.setColor(pressedBorderColor);
					p.setStyle(Paint.Style.STROKE);
					p.setStrokeWidth(1);
					ca.drawPath(path, p);
				} else {
					p.setColor(normalColor);
					p.setStyle(Paint.Style.FILL);
					ca.drawPath(path, p);

					p.setColor(normalBorderColor);
					p.setStyle(Paint.Style.STROKE);
					p.setStrokeWidth(1);
					ca.drawPath(path, p);
				}
			}
		}

		// 2d触摸事件
		void onTouch(int action, PointUtil mps) {
			if (action == MotionEvent.ACTION_DOWN) {
				if (listener != null && path != null) {
					// The path becomes a Region clipped to its own bounds so contains() can test
					// integer screen pixels.
					Region reg = new Region();
					RectF rcf = new RectF();

					path.computeBounds(rcf, true);
					reg.setPath(
							path,
							new Region((int) rcf.left, (int) rcf.top,
									(int) rcf.right, (int) rcf.bottom));

					if (reg.contains((int) mps.screen[0], (int) mps.screen[1])) {
						lastDownTime = System.currentTimeMillis();
						pressed = true;
					}
				}
			} else if (action == MotionEvent.ACTION_UP) {
				// Unlike 3D mode, the listener is called directly on the calling thread.
				if (listener != null && pressed) {
					pressed = false;
					if (System.currentTimeMillis() - lastDownTime < 150) {
						listener.onClick(this, mps);
					}
				}
			}
		}

		/**
		 * Pressed colors only matter while a listener is set, since touches on polygons without
		 * one are ignored in both modes.
		 */
		public void setOnClickListener(OnClickListener listener,
				int pressedColor, int pressedBorderColor) {
			this.listener = listener;
			this.pressedColor = pressedColor;
			this.pressedBorderColor = pressedBorderColor;
		}
	}

	// 点击事件接口
	public interface OnClickListener {
		void onClick(Polygon polygon, PointUtil mps);
	}
}
