/*
 * Derives frustum values from a view size, keeping the near plane in the view's aspect ratio.
 */
package com.zalmevex.mapview;

/**
 * 视图尺寸与视景体参数，left..far 即 glFrustumf 的参数，lookZ 为相机到地面中心的距离。
 * 缩放为1时，在lookZ处视图的长边正好看到2个世界单位。
 */
class SurfaceChangeData {
	int width, height;
	float left, right, bottom, top, near, far, lookZ;

	SurfaceChangeData(int width, int height) {
		this.width = width;
		this.height = height;
		float max = width > height ? width : height;
		near = 1;
		lookZ = 3;
		far = 1000;
		// 近平面的大小与视图宽高比一致
		right = width / max * near / lookZ;
		left = -right;
		top = height / max * near / lookZ;
		bottom = -top;
	}
}
