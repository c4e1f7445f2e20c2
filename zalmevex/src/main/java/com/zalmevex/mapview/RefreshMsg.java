/*
 * Bundles a projector and a map for one redraw and works out the visible ground rectangle {minX,
 * minY, maxX, maxY}. It does this by projecting the four view corners with getWorldPos and taking
 * their bounding box; corners above the horizon land on the far plane, which then bounds the box.
 */
package com.zalmevex.mapview;

/**
 * 一次刷新所需的投影器、地图数据以及可见的世界坐标范围 {minX, minY, maxX, maxY}
 */
class RefreshMsg {
	Projector projector;
	DefaultMap map;
	float[] region;

	RefreshMsg(Projector projector, DefaultMap map) {
		this.projector = projector;
		this.map = map;
		// 视图四个角对应的世界坐标的外接矩形
		int w = projector.getWidth(), h = projector.getHeight();
		float[] corners = { 0, 0, w, 0, 0, h, w, h };
		for (int i = 0; i < 4; i++) {
			float[] p = projector.getWorldPos(new float[] { corners[i * 2], corners[i * 2 + 1] });
			// The first corner seeds all four bounds, so the min and max comparisons start from a
			// real point rather than from zero.
			if (region == null) {
				region = new float[] { p[0], p[1], p[0], p[1] };
			}
			region[0] = Math.min(region[0], p[0]);
			region[1] = Math.min(region[1], p[1]);
			region[2] = Math.max(region[2], p[0]);
			region[3] = Math.max(region[3], p[1]);
		}
	}
}
