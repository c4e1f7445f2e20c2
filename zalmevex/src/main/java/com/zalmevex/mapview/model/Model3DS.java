/*
 * Loads a 3DS model through a native library and draws it with OpenGL ES 1.x fixed-function calls.
 * readModel(String) turns the name into a zero-terminated GBK byte array and calls the native
 * reader, then converts every ModelObject in objects into direct GL buffers and an RGBA color;
 * draw relies on those buffers, so it must run after that.
 */
package com.zalmevex.mapview.model;

import com.zalmevex.mapview.util.ColorUtil;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class Model3DS {

	class ModelObject {
		String textureName;
		byte[] texture;
		int textureD;
		float[] vertex;
		float[] coord;
		int color;
		float[] color4f;
		short[] indices;
		FloatBuffer vertexBuf;
		FloatBuffer coordBuf;
		ShortBuffer indicesBuf;

		void getOpenGLData() {
			// GL pointer calls need direct buffers in native byte order; the position is reset to
			// 0 so GL reads from the first element.
			ByteBuffer bb = ByteBuffer.allocateDirect(vertex.length * 4);
			bb.order(ByteOrder.nativeOrder());
			vertexBuf = bb.asFloatBuffer();
			vertexBuf.put(vertex);
			((Buffer) vertexBuf).position(0);

			bb = ByteBuffer.allocateDirect(indices.length * 2);
			bb.order(ByteOrder.nativeOrder());
			indicesBuf = bb.asShortBuffer();
			indicesBuf.put(indices);
			((Buffer) indicesBuf).position(0);
			// A zero color is replaced by opaque mid grey before it is split into four floats.
			if (color == 0)
				color = 0xff888888;
			color4f = ColorUtil.makeColor4f(color);
		}
	}

	static {
		System.loadLibrary("Model3DS");
	}

	/** 以零结尾的 GBK 文件名 */
	private native void readModel(byte[] fileName, float size);

	ArrayList<ModelObject> objects = new ArrayList<ModelObject>();

	public void readModel(String fileName, float size) {
		try {
			byte[] bs = fileName.getBytes("gbk");
			byte[] tem = new byte[bs.length + 1];
			System.arraycopy(bs, 0, tem, 0, bs.length);
			tem[tem.length - 1] = 0;
			readModel(tem, size);

			for (int i = 0; i < objects.size(); i++) {
				objects.get(i).getOpenGLData();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public void draw(GL10 gl) {
		for (int i = 0; i < objects.size(); i++) {
			ModelObject obj = objects.get(i);
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, obj.vertexBuf);
			gl.glColor4f(obj.color4f[0], obj.color4f[1], obj.color4f[2], obj.color4f[3]);
			// The index count is the buffer capacity, so each three indices form one triangle.
			gl.glDrawElements(GL10.GL_TRIANGLES, obj.indicesBuf.capacity(), GL10.GL_UNSIGNED_SHORT, obj.indicesBuf);
		}
	}
}
