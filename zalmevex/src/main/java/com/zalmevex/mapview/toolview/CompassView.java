/*
 * Compass widget that draws a shared bitmap rotated by the angle from setAngle, which also
 * requests a redraw, and can print that angle as text. The first draw with a non-zero size reads
 * the size and screen density and builds the bitmap; the context must be an Activity for the
 * density lookup.
 */
package com.zalmevex.mapview.toolview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.zalmevex.mapview.util.ImageUtil;

/**
 * 说明：指南针组件
 */
@SuppressLint("DrawAllocation")
public class CompassView extends View {

	/**
	 * Static, so every instance reuses the bitmap sized for the first one drawn.
	 */
	static Bitmap compassBmp;

	float rotate = 0;
	int width, height;
	float density;

	boolean showText = false;

	public CompassView(Context context) {
		super(context);
	}

	public CompassView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	/** 是否显示角度 */
	public void showText(boolean showText) {
		this.showText = showText;
	}

	/** 设置角度 */
	public void setAngle(float angle) {
		rotate = angle;
		invalidate();
	}

	/** 创建图片 */
	void createBitmap() {
		if (compassBmp == null) {
			compassBmp = ImageUtil.createCompassImage(width < height ? width : height);
		}
	}

	@Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		if (width == 0 || height == 0) {
			width = getWidth();
			height = getHeight();
			if (width == 0 || height == 0)
				return;

			DisplayMetrics dm = new DisplayMetrics();
			((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
			density = dm.density;

			createBitmap();
		}
		int w = width / 2;
		int h = height / 2;
		canvas.translate(w, h);
		canvas.rotate(rotate);
		canvas.drawBitmap(compassBmp, null, new Rect(-w, -h, w, h), null);

		if (showText) {
			Rect rc = new Rect();
			// Undoing the rotation keeps the text upright, and the origin moves to the left edge
			// at the vertical centre, which becomes the text baseline.
			canvas.rotate(-rotate);
			canvas.translate(-w, 0);

			Paint p = new Paint();
			p.setStyle(Paint.Style.FILL);
			p.setTextSize(20 * density);
			p.getTextBounds(("" + rotate).toCharArray(), 0, ("" + rotate).length(), rc);
			p.setColor(Color.BLACK);
			// Text bounds are measured relative to a baseline at (0,0), so this black box sits
			// behind the white text drawn there.
			canvas.drawRect(rc, p);

			p.setColor(Color.WHITE);
			canvas.drawText(rotate + "", 0, 0, p);
		}
	}
}
