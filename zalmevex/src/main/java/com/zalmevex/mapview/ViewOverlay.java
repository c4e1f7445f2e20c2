/*
 * Draws the overlay layer on a Canvas. In 2D mode each refresh updates the tile map (image maps
 * only), the 2D polygons and the controls from the RefreshMsg and then asks for a redraw; in 3D
 * mode only the controls are refreshed and drawn. onDraw paints background, tiles, polygons and
 * controls in that order, so the controls sit on top.
 */
package com.zalmevex.mapview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

/**
 * 地图上的透明图层：绘制控件（文字、标签、标记、线），2D地图时还绘制背景、位图地图和多边形。
 * 触摸由MapView处理。
 */
class ViewOverlay extends View {
	private MapControls controls;
	private MapPolygons polygons = new MapPolygons(false, 0);
	private NormalImageMap imageMap;
	private MapView parent;
	private boolean threeD;
	private boolean isImageMap;
	private int bkColor = Color.DKGRAY;

	public ViewOverlay(Context context) {
		super(context);
		controls = new MapControls(context.getResources().getDisplayMetrics().density, this);
	}

	void init(boolean threeD, MapView parent) {
		this.threeD = threeD;
		this.parent = parent;
		// The tile loader starts its download thread here, well before the first refresh uses it
		// (as MapGLView makes its MapTextrues when it is built).
		if (!threeD && imageMap == null) {
			imageMap = new NormalImageMap(parent);
		}
		// postInvalidate is used here and in refresh because it can be called from any thread, not
		// just the UI thread.
		postInvalidate();
	}

	void refresh(RefreshMsg rm) {
		isImageMap = rm.map.isImageMap;
		if (!threeD) {
			if (isImageMap) {
				// imageMap exists only when init ran with threeD false, which is the only mode
				// that reaches this call.
				imageMap.refresh(rm);
			}
			polygons.refresh2D(rm.projector, rm.map, rm.region);
		}
		controls.refresh(rm.projector, rm.map, rm.region);
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!threeD) {
			canvas.drawColor(bkColor);
			// The null check covers a draw that happens before init has created the tile map.
			if (isImageMap && imageMap != null) {
				imageMap.draw(canvas);
			}
			polygons.draw2D(canvas);
		}
		controls.draw(canvas);
	}

	MapControls getControls() {
		return controls;
	}

	MapPolygons getMapPolygons() {
		return polygons;
	}

	void setBkColor(int color) {
		bkColor = color;
		postInvalidate();
	}
}
