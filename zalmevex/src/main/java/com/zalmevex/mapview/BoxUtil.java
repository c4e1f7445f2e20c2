/*
 * Builds the faces of a panorama cube centred on the origin with half-edge SIZE, seen from inside.
 * Each face's unit corner table is scaled by SIZE and handed with the bitmap to a new Texture, so
 * the call must run on the GL thread.
 */
package com.zalmevex.mapview;

import android.graphics.Bitmap;

import javax.microedition.khronos.opengles.GL10;

/**
 * 全景盒子：中心在原点、边长2*SIZE的立方体，从里面看6个面
 */
class BoxUtil {
	static final float SIZE = 10;

	/**
	 * 每个面的左上、右上、右下、左下角（从盒子里面看，z向上）。
	 * faceId 0前(+y) 1右(+x) 2后(-y) 3左(-x) 4上(+z，下边接前面) 5下(-z，上边接前面)
	 */
	private static final float[][] FACES = {
			{ -1, 1, 1, 1, 1, 1, 1, 1, -1, -1, 1, -1 },
			{ 1, 1, 1, 1, -1, 1, 1, -1, -1, 1, 1, -1 },
			{ 1, -1, 1, -1, -1, 1, -1, -1, -1, 1, -1, -1 },
			{ -1, -1, 1, -1, 1, 1, -1, 1, -1, -1, -1, -1 },
			{ -1, -1, 1, 1, -1, 1, 1, 1, 1, -1, 1, 1 },
			{ -1, 1, -1, 1, 1, -1, 1, -1, -1, -1, -1, -1 } };

	static Texture createBoxTexture(GL10 gl, Bitmap bmp, int faceId) {
		float[] vertex = new float[12];
		// Each face lists its four corners as (x,y,z) in the order Texture maps to the image's
		// top-left, top-right, bottom-right and bottom-left; for example, face 0's corner (-1,1,1)
		// becomes (-10,10,10).
		for (int i = 0; i < vertex.length; i++) {
			vertex[i] = FACES[faceId][i] * SIZE;
		}
		Texture t = new Texture();
		t.create(gl, bmp, vertex);
		return t;
	}
}
