/*
 * Uploads a bitmap as a linear-filtered, edge-clamped GL texture and draws it stretched over one
 * quad. create must come before draw, and delete frees the texture name; all three run on the GL
 * thread.
 */
package com.zalmevex.mapview;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * 贴在一个四边形上的纹理。vertex为4个顶点(x,y,z)，依次对应图片的左上、右上、右下、左下角。
 * create、draw、delete都要在GL线程调用；调用方需先打开GL_TEXTURE_2D以及顶点、纹理坐标数组。
 */
class Texture {
	private int[] textureId = new int[1];
	private FloatBuffer vertexBuf, coordBuf;

	/**
	 * 上传位图，返回后不再使用bmp（调用方可以回收它）
	 */
	void create(GL10 gl, Bitmap bmp, float[] vertex) {
		gl.glGenTextures(1, textureId, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);

		// The vertex array must hold 12 floats, four corners of (x,y,z), because draw always reads
		// four vertices.
		vertexBuf = newFloatBuffer(vertex);
		// 位图第一行是纹理t=0
		coordBuf = newFloatBuffer(new float[] { 0, 0, 1, 0, 1, 1, 0, 1 });
	}

	private static FloatBuffer newFloatBuffer(float[] data) {
		// GL10 reads vertex data outside the Java heap, so the floats go into a direct buffer in
		// native byte order, 4 bytes each.
		ByteBuffer bb = ByteBuffer.allocateDirect(data.length * 4);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer fb = bb.asFloatBuffer();
		fb.put(data);
		// The position is reset to 0 after put, so GL reads from the first value rather than from
		// the end.
		fb.position(0);
		return fb;
	}

	void draw(GL10 gl) {
		// 纹理颜色不受之前设置的颜色影响
		gl.glColor4f(1, 1, 1, 1);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId[0]);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuf);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, coordBuf);
		// Drawing four vertices as a fan forms the quad from triangles (0,1,2) and (0,2,3).
		gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
	}

	void delete(GL10 gl) {
		gl.glDeleteTextures(1, textureId, 0);
	}
}
