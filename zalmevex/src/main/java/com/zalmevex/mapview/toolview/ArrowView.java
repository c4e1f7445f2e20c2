/*
 * Draws an arrow bitmap centred in the view, rotated and squashed vertically by the angles passed
 * to refresh. The bitmap is created once, sized to the smaller side of the first view that has a
 * size, and then shared by all instances.
 */
package com.zalmevex.mapview.toolview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;

import com.zalmevex.mapview.util.ImageUtil;

public class ArrowView extends View {

	static Bitmap arrowBitmap;

	private float rotate = 0, scaley = 1;
	int width = 0, height = 0;

	public ArrowView(Context context) {
		super(context);
	}

	public void refresh(float angleX, float angleY) {
		this.rotate = -angleX;
		// An angleY of 0 keeps the full height; -45 gives (90-45)/90 = 0.5, halving it.
		scaley = (90 + angleY) / 90;
	}

	@Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		if (width == 0 || height == 0) {
			width = getWidth();
			height = getHeight();
			if (width == 0 || height == 0)
				return;
			if (arrowBitmap == null)
				arrowBitmap = ImageUtil.createArrowImage(width < height ? width : height);
		}
		canvas.drawColor(Color.TRANSPARENT);
		int w = width / 2;
		int h = height / 2;
		canvas.translate(w, h);
		canvas.scale(1, scaley);
		canvas.rotate(rotate);
		canvas.drawBitmap(arrowBitmap, null, new Rect(-w, -h, w, h), null);
	}
}
