/*
 * Loading animation made of two sets of four half-ellipses around the centre, one set turning
 * clockwise and the other the opposite way. The first draw with a non-zero size builds the shapes,
 * applies any colors kept by an earlier setColors call and starts a background thread that
 * advances the angle; stop ends that thread after its current step.
 */
package com.zalmevex.mapview.toolview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;

/**
 * 说明：进度条加载图
 */
public class ProgressView extends View {

	class Item {
		Path path;
		int color;
	}

	float rotate;
	int width = 0, height = 0;
	boolean stop = true;

	int[] changeColor1, changeColor2;
	/** 圆的四个扇形的方向1 */
	ArrayList<Item> items = new ArrayList<ProgressView.Item>();
	/** 园的四个扇形的方向2 */
	ArrayList<Item> itemsr = new ArrayList<ProgressView.Item>();

	public ProgressView(Context context) {
		super(context);
	}

	/**
	 * 改变颜色集合两个的颜色
	 * 
	 * @param colors1
	 *            items扇形颜色数组
	 * @param colors2
	 *            itemsr扇形颜色数组
	 */
	public void setColors(int[] colors1, int[] colors2) {
		// Before the shapes exist, colors are only kept here so createPath can apply them; the
		// loops below then copy nothing.
		if (items.size() == 0 || itemsr.size() == 0) {
			changeColor1 = colors1;
			changeColor2 = colors2;
		}

		if (colors1 != null) {
			int len = colors1.length;
			// Extra colors are ignored, and items beyond the array keep their current color.
			if (len >= items.size())
				len = items.size();
			for (int i = 0; i < len; i++) {
				items.get(i).color = colors1[i];
			}
		}

		if (colors2 != null) {
			int len = colors2.length;
			if (len >= itemsr.size())
				len = itemsr.size();
			for (int i = 0; i < len; i++) {
				itemsr.get(i).color = colors2[i];
			}
		}
	}

	/** 停止加载动画 */
	public void stop() {
		stop = true;
	}

	/** 开始播放加载动画 */
	private void start() {
		// The flag check stops a second call from starting another thread while one is running.
		if (stop) {
			stop = false;
			new Thread(new Runnable() {
				@Override
				public void run() {
					do {
						// 5 degrees every 20 ms gives about 250 degrees per second; postInvalidate
						// lets this non-UI thread request a redraw.
						rotate += 5.0f;
						try {
							Thread.sleep(20);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						postInvalidate();
					} while (!stop);
				}
			}).start();
		}
	}

	private void createPath() {
		float w = width / 2;
		float h = height / 2;

		RectF[] rcfs = new RectF[] {

				new RectF(-w / 2, -h, w / 2, 0),// up
				new RectF(0, -h / 2, w, h / 2),// right
				new RectF(-w / 2, 0, w / 2, h),// down
				new RectF(-w, -h / 2, 0, h / 2) // left

		};

		int[] colors = new int[] { 0x7FFF0000, 0x7F0000FF, 0x7F00FF00, 0x7F888888 };
		float[] angle = new float[] { 90, 180, 270, 0 };

		for (int i = 0; i < 4; i++) {
			{// 数组1
				Path path = new Path();
				Item item = new Item();
				// Each oval is half the view's width and height, placed above, right, below or
				// left of the centre; the negative sweep takes one half of its outline and
				// itemsr's positive sweep the other, and filling closes each arc along its chord.
				path.addArc(rcfs[i], angle[i], -180);
				item.path = path;
				item.color = colors[i];
				items.add(item);
			}

			{// 数组2
				Path path = new Path();
				Item item = new Item();
				path.addArc(rcfs[i], angle[i], 180);
				item.path = path;
				item.color = colors[i];
				itemsr.add(item);
			}
		}

		setColors(changeColor1, changeColor2);

		start();
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas ca) {
		if (width == 0 || height == 0) {
			width = getWidth();
			height = getHeight();
			if (width == 0 || height == 0)
				return;

			createPath();
		}

		int w = width / 2;
		int h = height / 2;

		Paint p = new Paint();
		ca.drawColor(Color.TRANSPARENT);
		p.setAntiAlias(true);
		p.setStyle(Paint.Style.FILL);
		ca.translate(w, h);
		ca.rotate(rotate);
		for (int i = 0; i < items.size(); i++) {
			p.setColor(items.get(i).color);
			ca.drawPath(items.get(i).path, p);
		}
		// 第二组反向旋转
		ca.rotate(-rotate * 2);
		for (int i = 0; i < itemsr.size(); i++) {
			p.setColor(itemsr.get(i).color);
			ca.drawPath(itemsr.get(i).path, p);
		}

	}
}
