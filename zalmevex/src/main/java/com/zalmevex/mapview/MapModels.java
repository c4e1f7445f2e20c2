/*
 * Builds and draws extruded polygon prisms with OpenGL ES 1.x, plus an optional 3DS model fetched
 * in the background. Callers create models with createModel and pass a list to refreshModels,
 * which queues a copy and sets a flag. refresh later drains the queue and keeps only the newest
 * list. It packs each model's top and bottom vertices, colors, triangle indices and outline
 * indices into shared direct buffers in native byte order. draw renders those buffers as triangles
 * and lines, and parses the 3DS file once the worker thread started by get3DSModel flags that it
 * is ready.
 */
package com.zalmevex.mapview;

import com.zalmevex.mapview.model.Model3DS;
import com.zalmevex.mapview.util.ColorUtil;
import com.zalmevex.mapview.util.PolygonUtil;
import com.zalmevex.mapview.util.RoRQueue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class MapModels {
	private FloatBuffer vertexBuf;
	private ShortBuffer indicesBuf; // 三角面片
	private ShortBuffer lineIndicesBuf; // 边框线
	private FloatBuffer colorsBuf;
	private FloatBuffer borderColorBuf;

	/**
	 * Per-polygon record; refresh fills in the offsets and lengths, which count floats or shorts
	 * in the shared buffers, not bytes.
	 */
	public class Model {
		int pointsOffset, indicesOffset, lineIndicesOffset;
		int pointsLength, indicesLength, lineIndicesLength;
		int colorOffset, borderColorOffset;
		int colorLength, borderColorLength;

		int normalColor; // 填充颜色
		int normalBorderColor;
		/**
		 * Interleaved x,y pairs, so a polygon with n corners holds 2n floats.
		 */
		float[] points; // 底面多边形的顶点集
		short[] indices; // 底面三角形的点索引
		float height; // 高度
	}

	/**
	 * Carries lists from refreshModels to refresh; when add returns false, refreshModels returns
	 * false and the refresh flag is left as it was.
	 */
	private RoRQueue dataAddMsg = new RoRQueue(50);
	private boolean refresh;

	/**
	 * Queues a snapshot copy, so later changes to the caller's list do not change what refresh
	 * packs.
	 */
	public boolean refreshModels(List<Model> models) {
		ArrayList<Model> ms = new ArrayList<Model>();
		ms.addAll(models);
		boolean ret = dataAddMsg.add(ms);
		if (ret)
			refresh = true;
		return ret;
	}

	public Model createModel(float[] points, float height, int color,
							   int borderColor, boolean allwaysNotNull) {
		Model model = new Model();
		// Reverses the order of the x,y pairs in place when needInvert says so, so the caller's
		// array itself is changed. With 5 points the loop runs twice, swapping pairs 0 and 4, then
		// 1 and 3, and pair 2 stays.
		if(PolygonUtil.needInvert(points)){
			int count=points.length/2;
			for(int i=0;i<count/2;i++){
				float temx=points[i*2];
				float temy=points[i*2+1];
				
				points[i*2]=points[(count-1-i)*2];
				points[i*2+1]=points[(count-1-i)*2+1];
				
				points[(count-1-i)*2]=temx;
				points[(count-1-i)*2+1]=temy;
			}
		}
		model.points = points;
		model.height = height;
		model.indices = PolygonUtil.getTrianglesIndices(points,
				allwaysNotNull);
		// Without a triangulation there is no model, so callers get null and must skip it.
		if (model.indices == null)
			model = null;
		else {
			model.normalColor = color;
			model.normalBorderColor = borderColor;
		}
		return model;
	}

	private ArrayList<Model> models = new ArrayList<Model>();

	/**
	 * Rebuilds every buffer from the newest queued list and discards lists queued earlier. If the
	 * flag is set but the queue yields nothing, models is left empty and the old buffers stay as
	 * they were.
	 */
	@SuppressWarnings("unchecked")
	void refresh() {
		if (refresh) {
			refresh = false;
			models.clear();
			List<Model> model = null;
			// 只取队列中最新的一组数据
			while (true) {
				List<Model> tem = (List<Model>) dataAddMsg.remove();
				if (tem != null)
					model = tem;
				else
					break;
			}
			if (model == null)
				return;

			for (int i = 0; i < model.size(); i++)
				models.add(model.get(i));
			int pointCount=0;
			int pointSize = 0;
			int indicesSize = 0; // 三角面片
			int lineIndicesSize = 0; // 边框线
			int colorSize = 0;
			int borderColorSize = 0;
			for (int i = 0; i < models.size(); i++) {
				Model md = models.get(i);

				md.pointsOffset = pointSize;
				md.indicesOffset = indicesSize;
				md.lineIndicesOffset = lineIndicesSize;
				md.colorOffset = colorSize;
				md.borderColorOffset = borderColorSize;
				// For n corners there are 2n vertices of 3 floats (6n). The n-2 top triangles plus
				// two triangles per side wall give 3(3n-2) indices, and the outlines take 2n+4n =
				// 6n indices. With n = 4 that is 24 floats, 30 triangle indices and 24 line
				// indices.
				md.pointsLength = (md.points.length / 2) * 3 * 2;
				md.indicesLength = ((md.points.length / 2) * 3 - 2) * 3;
				md.lineIndicesLength = (md.points.length / 2) * 3 * 2;
				md.colorLength = (md.pointsLength / 2) * 4;
				md.borderColorLength = md.colorLength;

				pointSize += md.pointsLength;
				indicesSize += md.indicesLength;
				lineIndicesSize += md.lineIndicesLength;
				colorSize += md.colorLength;
				borderColorSize += md.borderColorLength;
			}

			// Each index buffer is sized from these totals because draw uses its capacity as the
			// element count.
			ByteBuffer bb = ByteBuffer.allocateDirect(pointSize * 4);
			bb.order(ByteOrder.nativeOrder());
			vertexBuf = bb.asFloatBuffer();

			bb = ByteBuffer.allocateDirect(indicesSize * 2);
			bb.order(ByteOrder.nativeOrder());
			indicesBuf = bb.asShortBuffer();

			bb = ByteBuffer.allocateDirect(lineIndicesSize * 2);
			bb.order(ByteOrder.nativeOrder());
			lineIndicesBuf = bb.asShortBuffer();

			bb = ByteBuffer.allocateDirect(colorSize * 4);
			bb.order(ByteOrder.nativeOrder());
			colorsBuf = bb.asFloatBuffer();

			bb = ByteBuffer.allocateDirect(borderColorSize * 4);
			bb.order(ByteOrder.nativeOrder());
			borderColorBuf = bb.asFloatBuffer();

			for (int i = 0; i < models.size(); i++) {
				Model md = models.get(i);
				float[] color = ColorUtil.makeColor4f(md.normalColor);

				float[] colorblack = ColorUtil.makeColor4f(md.normalColor);

				float[] bodercolor = ColorUtil.makeColor4f(md.normalBorderColor);
				// Index of this model's first vertex. Its top corners are dx..dx+n-1 and its
				// bottom corners dx+n..dx+2n-1. Indices are cast to short and read as
				// GL_UNSIGNED_SHORT, so the vertex count of all models together must stay below
				// 65536.
				int dx = md.pointsOffset / 3;
				pointCount = md.points.length / 2;
				// 添加顶面的顶点
				for (int j = 0; j < pointCount; j++) {
					vertexBuf.put(md.points[j * 2]);
					vertexBuf.put(md.points[j * 2 + 1]);
					vertexBuf.put(md.height);
					colorsBuf.put(color);
					borderColorBuf.put(bodercolor);
					lineIndicesBuf.put((short) (dx + j));
					lineIndicesBuf.put((short) (dx + (j + 1)
							% (md.points.length / 2)));
				}
				// Scales only the RGB entries and leaves the last (alpha) entry; bottom corners
				// then alternate between 70% and 50% brightness by even or odd index.
				for (int j = 0; j < color.length - 1; j++) {
					color[j] *= 0.7f;
					colorblack[j] *= 0.5f;
				}
				// 添加底面的顶点
				for (int j = 0; j < pointCount; j++) {
					vertexBuf.put(md.points[j * 2]);
					vertexBuf.put(md.points[j * 2 + 1]);
					vertexBuf.put(0.0f);
					if (j % 2 == 0)
						colorsBuf.put(color);
					else
						colorsBuf.put(colorblack);
					borderColorBuf.put(bodercolor);
					// Each bottom corner adds its bottom edge and a vertical edge up to the
					// matching top corner.
					lineIndicesBuf
							.put((short) (dx + j + md.points.length / 2));
					lineIndicesBuf.put((short) (dx + (j + 1)
							% (md.points.length / 2) + md.points.length / 2));
					lineIndicesBuf
							.put((short) (dx + j + md.points.length / 2));
					lineIndicesBuf.put((short) (dx + j));
				}

				for (int j = 0; j < md.indices.length; j++) {
					indicesBuf.put((short) (dx + md.indices[j]));
				}

				// Two triangles per side wall: (top j, bottom j, bottom j+1) and (bottom j+1, top
				// j+1, top j). The modulo closes the last wall back to corner 0.
				for (int j = 0; j < pointCount; j++) {
					indicesBuf.put((short) (dx + j));
					indicesBuf.put((short) (dx + j + pointCount));
					indicesBuf.put((short) (dx + (j + 1) % pointCount
							+ pointCount));
					indicesBuf.put((short) (dx + (j + 1) % pointCount
							+ pointCount));
					indicesBuf.put((short) (dx + (j + 1) % pointCount));
					indicesBuf.put((short) (dx + j));
				}
			}

			// The puts moved every position forward, and GL reads from the current position, so
			// each buffer is rewound.
			vertexBuf.position(0);
			indicesBuf.position(0);
			lineIndicesBuf.position(0);
			colorsBuf.position(0);
			borderColorBuf.position(0);
		}
	}

	/**
	 * Draws the filled faces with colorsBuf, then the outlines with borderColorBuf over the same
	 * vertices; the color array is enabled only around these two calls.
	 */
	void draw(GL10 gl) {
		if (vertexBuf != null) {
			gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuf);

			gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorsBuf);
			gl.glDrawElements(GL10.GL_TRIANGLES, indicesBuf.capacity(),
					GL10.GL_UNSIGNED_SHORT, indicesBuf);

			gl.glColorPointer(4, GL10.GL_FLOAT, 0, borderColorBuf);
			gl.glDrawElements(GL10.GL_LINES, lineIndicesBuf.capacity(),
					GL10.GL_UNSIGNED_SHORT, lineIndicesBuf);

			gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		}
		// The file is parsed here rather than on the download thread, and clearing the flag means
		// each finished download is loaded once.
		if (modelDownloadOK) {
			model3DS = new Model3DS();
			model3DS.readModel(filePath, 1);
			modelDownloadOK = false;
		}
		if (model3DS != null) {
			model3DS.draw(gl);
		}
	}

	private String fileURL;
	private String filePath;
	private volatile boolean modelDownloadOK = false;

	/**
	 * Starts a worker that downloads fileURL to filePath unless that file already exists, then
	 * sets modelDownloadOK for draw. Clearing the flag first keeps draw from loading the new path
	 * before the worker finishes.
	 */
	public void get3DSModel(String fileURL, String filePath) {
		this.fileURL = fileURL;
		this.filePath = filePath;
		modelDownloadOK = false;
		new Thread(new Runnable() {
			public void run() {
				try {
					File f = new File(MapModels.this.filePath);
					if (!f.exists()) {
						// 模型文件的url
						URL url = new URL(MapModels.this.fileURL);
						// 得到连接
						InputStream is = url.openStream();
						// 得到文件
						OutputStream os = new FileOutputStream(f);
						// 创建字节流
						byte[] buf = new byte[1024];
						// 写数据
						while (true) {
							// Copies the stream in chunks of up to 1024 bytes until read returns
							// -1 at the end.
							int len = is.read(buf);
							if (len <= 0)
								break;
							os.write(buf, 0, len);
						}
						os.close();
						is.close();
					}
					modelDownloadOK = true;
				} catch (Exception ex) {
					ex.printStackTrace();
					// A partial file would be taken as the model from now on.
					new File(MapModels.this.filePath).delete();
				}
			}
		}).start();
	}

	/**
	 * Set by draw after a download finishes; while it is null, draw skips it.
	 */
	private Model3DS model3DS;
}
