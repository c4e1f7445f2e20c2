/*
 * Keeps the map camera state (scale, tilt, spin and pan) and the view frustum. From these it
 * builds the GL model and projection matrices and converts between view pixels and ground
 * coordinates. Pixel conversions use width and height, which start as 1x1 in the constructor,
 * become the screen size in register, and become the real view size in surfaceChanged. Every field
 * is a primitive, so clone gives a fully independent camera.
 */
package com.zalmevex.mapview;

import android.content.Context;
import android.opengl.Matrix;
import android.util.DisplayMetrics;

/**
 * 投影器（地图相机）：缩放、旋转、俯仰、平移以及视景体。<br>
 * 模型矩阵 = 平移(0,0,-lookZ) x 绕x轴俯仰rotateX x 缩放scale x 平移(translateX,translateY,0) x 绕z轴旋转rotateZ，
 * 投影矩阵 = glFrustumf(left,right,bottom,top,near,far)，GL拿到的就是这两个矩阵。<br>
 * 世界坐标的地面为z=0，模型向+z升高；rotateZ以度为单位，正值使内容逆时针转；rotateX为俯仰，0为垂直向下看。<br>
 * getWorldPos、translateWorldToViewPort的视图坐标以左下角为原点、y向上；world2f2ScrPoints给出Canvas像素，y向下。
 */
class Projector implements Cloneable {
	private float scale = 1, rotateX, rotateZ, translateX, translateY;
	private int width, height;
	private float left, right, bottom, top, near, far, lookZ;

	/**
	 * @param mode 投影方式，目前只有0（地图）
	 */
	Projector(int mode) {
		// The 1x1 view keeps width and height non-zero, so the per-pixel divisions below never
		// divide by zero before the real size arrives.
		SurfaceChangeData scd = new SurfaceChangeData(1, 1);
		surfaceChanged(scd.width, scd.height, scd.left, scd.right, scd.bottom, scd.top, scd.near, scd.far, scd.lookZ);
	}

	/**
	 * 在视图报告自己的大小之前，先用屏幕大小
	 */
	void register(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		SurfaceChangeData scd = new SurfaceChangeData(dm.widthPixels, dm.heightPixels);
		surfaceChanged(scd.width, scd.height, scd.left, scd.right, scd.bottom, scd.top, scd.near, scd.far, scd.lookZ);
	}

	void surfaceChanged(int width, int height, float left, float right, float bottom, float top, float near,
			float far, float lookZ) {
		this.width = width;
		this.height = height;
		this.left = left;
		this.right = right;
		this.bottom = bottom;
		this.top = top;
		this.near = near;
		this.far = far;
		this.lookZ = lookZ;
	}

	float getScale() {
		return scale;
	}

	void setScale(float scale) {
		this.scale = scale;
	}

	float getRotateX() {
		return rotateX;
	}

	void setRotateX(float rotateX) {
		this.rotateX = rotateX;
	}

	float getRotateZ() {
		return rotateZ;
	}

	void setRotateZ(float rotateZ) {
		this.rotateZ = rotateZ;
	}

	float getTranslateX() {
		return translateX;
	}

	float getTranslateY() {
		return translateY;
	}

	void setTranslate(float x, float y) {
		translateX = x;
		translateY = y;
	}

	int getWidth() {
		return width;
	}

	int getHeight() {
		return height;
	}

	/**
	 * 视图中心处每个像素对应的世界单位长度
	 */
	float getWorldPerPx() {
		// The near-plane width (right-left) times lookZ/near is the ground width seen at scale 1;
		// dividing by pixels and scale gives units per pixel. For a 1080x1920 view, right-left is
		// 2*1080/1920/3 = 0.375, times 3 gives 1.125 units over 1080 px, about 0.00104 per px.
		return (right - left) * lookZ / near / width / scale;
	}

	float[] getModelMatrix() {
		float[] m = new float[16];
		Matrix.setIdentityM(m, 0);
		// android.opengl.Matrix multiplies each new transform on the right, so the last call acts
		// first on a point: it is spun by rotateZ, panned, scaled, tilted, and finally pushed
		// lookZ away from the camera.
		Matrix.translateM(m, 0, 0, 0, -lookZ);
		Matrix.rotateM(m, 0, rotateX, 1, 0, 0);
		Matrix.scaleM(m, 0, scale, scale, scale);
		Matrix.translateM(m, 0, translateX, translateY, 0);
		Matrix.rotateM(m, 0, rotateZ, 0, 0, 1);
		return m;
	}

	float[] getProjectMatrix() {
		float[] m = new float[16];
		Matrix.frustumM(m, 0, left, right, bottom, top, near, far);
		return m;
	}

	/**
	 * 世界坐标(z=0)转为Canvas像素坐标(y向下)，x,y成对，与GL绘制的位置一致
	 */
	void world2f2ScrPoints(float[] world, float[] scr) {
		float[] m = new float[16];
		Matrix.multiplyMM(m, 0, getProjectMatrix(), 0, getModelMatrix(), 0);
		for (int i = 0; i < world.length / 2; i++) {
			float x = world[i * 2], y = world[i * 2 + 1];
			// Only the x, y and w rows are computed: the input z is 0, so the third column drops
			// out, and depth is not needed for a 2D pixel.
			float cx = m[0] * x + m[4] * y + m[12];
			float cy = m[1] * x + m[5] * y + m[13];
			float cw = m[3] * x + m[7] * y + m[15];
			if (cw <= 0) {// 相机背后的点GL不画，放到屏幕外
				scr[i * 2] = scr[i * 2 + 1] = -100000;
				continue;
			}
			// Normalized x in -1..1 maps to 0..width. y is flipped so the top of the GL view is
			// Canvas row 0; for example, normalized y = 1 gives 0 and y = -1 gives height.
			scr[i * 2] = (cx / cw + 1) / 2 * width;
			scr[i * 2 + 1] = height - (cy / cw + 1) / 2 * height;
		}
	}

	/**
	 * 视图坐标(y向上)处的视线与地面z=0的交点；地平线以上取远平面上的点
	 */
	float[] getWorldPos(float[] view) {
		// 视线在相机坐标系中的方向（过近平面上的该像素）
		double dx = left + (right - left) * view[0] / width;
		double dy = bottom + (top - bottom) * view[1] / height;
		double dz = -near;
		double a = Math.toRadians(rotateX), b = Math.toRadians(rotateZ);
		// 还原俯仰后 z = -l*dy*sin(a) + (l*dz + lookZ)*cos(a) = 0
		double l = -lookZ * Math.cos(a) / (dz * Math.cos(a) - dy * Math.sin(a));
		// A non-positive or NaN l means the ray never reaches the ground (above the horizon), and
		// a large l lies beyond the far plane. Both cases are clamped to far/near, so the point
		// lands on the far plane.
		if (!(l > 0) || l > far / near) {
			l = far / near;
		}
		// Scale and pan are undone here. The next line then undoes the spin by rotating by
		// -rotateZ, giving map-aligned world coordinates.
		double x = l * dx / scale - translateX;
		double y = (l * dy * Math.cos(a) + (l * dz + lookZ) * Math.sin(a)) / scale - translateY;
		return new float[] { (float) (x * Math.cos(b) + y * Math.sin(b)), (float) (-x * Math.sin(b) + y * Math.cos(b)) };
	}

	/**
	 * 只改变平移量，使世界坐标world落在视图坐标view(y向上)处
	 */
	void translateWorldToViewPort(float[] world, float[] view) {
		float[] now = getWorldPos(view);
		double b = Math.toRadians(rotateZ);
		// The ground offset between where view points now and the wanted world point is rotated by
		// rotateZ into the frame where translate applies, because the pan is applied after the
		// spin. Adding it moves world under view while keeping scale and tilt.
		double dx = now[0] - world[0], dy = now[1] - world[1];
		translateX += dx * Math.cos(b) - dy * Math.sin(b);
		translateY += dx * Math.sin(b) + dy * Math.cos(b);
	}

	@Override
	public Projector clone() {
		try {
			return (Projector) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
