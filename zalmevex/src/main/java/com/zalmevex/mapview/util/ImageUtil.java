/*
 * Renders two square ARGB_8888 bitmaps with Canvas drawing: an arrow marker and a compass rose.
 * createArrowImage draws a shaded disc with a ringed edge, then an arrowhead pointing toward the
 * top of the image. createCompassImage draws a tinted disc, concentric rings and four labels a
 * quarter turn apart, then passes its size and label offsets to drawArrows for the rose. Each call
 * allocates and returns a new bitmap.
 */
package com.zalmevex.mapview.util;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;

public class ImageUtil {
	/**
	 * Builds the image in layers, each painted over the last: a translucent gray disc, a gray
	 * ring, a thinner white ring on the same radius, then the arrowhead filled in two reds and
	 * outlined in dark red.
	 */
	public static Bitmap createArrowImage(int size){
		Bitmap ret = Bitmap.createBitmap(size, size, Config.ARGB_8888);
		Canvas ca = new Canvas(ret);
		ca.drawColor(Color.TRANSPARENT);
		Paint paint = new Paint();
		// size/2 is integer division before the float conversion, so an odd size truncates: size
		// 61 gives c = 30.
		float c = size/2;
		paint.setStyle(Style.FILL);
		paint.setColor(0x55888888);
		ca.drawCircle(c, c, size/2, paint);
		paint.setStyle(Style.STROKE);
		paint.setColor(0xFF666666);
		paint.setStrokeWidth(size/30f+2);
		// The radius is pulled in by the stroke width so the ring stays inside the bitmap: for
		// size 60 the width is 4 and the radius is 30-2-1 = 27, so the stroke reaches 29.
		ca.drawCircle(c, c, size/2-size/30f-1, paint);

		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(size/30f);
		// Drawing the thinner white stroke on the same radius leaves a one-pixel gray edge on each
		// side of the white ring.
		ca.drawCircle(c, c, size/2-size/30f-1, paint);
		paint.setStrokeWidth(1);
		
		Path mPathl = new Path();
		// Both halves are built around the origin and share the vertical edge x = 0. For size 60
		// the tip is at y -20, the inner notch at y 10, and the outer corners at x ±12, y 20.
		float top = -size / 3;
		float bottom = size / 3;
		float mid = size/6;
		float left = -size /5;
		float right = -left;
		mPathl.moveTo(0, top);
		mPathl.lineTo(0, mid);
		mPathl.lineTo(left, bottom);
		mPathl.close();

		Path mPathr = new Path();
		mPathr.moveTo(0, top);
		mPathr.lineTo(0, mid);
		mPathr.lineTo(right, bottom);
		mPathr.close();
		// The translate must come before drawPath, because the paths are in center-relative
		// coordinates.
		ca.translate(c, c);
		
		paint.setStyle(Style.FILL);
		paint.setColor(0xFFFF0000);
		// The right half gets the brighter red and the left half a darker one, which gives the
		// arrow a shaded look.
		ca.drawPath(mPathr, paint);
		paint.setColor(0xFFC80000);
		ca.drawPath(mPathl, paint);

		paint.setColor(0xFF640000);

		paint.setStyle(Style.STROKE);
		ca.drawPath(mPathr, paint);
		ca.drawPath(mPathl, paint);
		return ret;
	}

	/**
	 * Draws four two-tone spikes at quarter turns (red, white, blue, white), four shorter white
	 * and gray spikes on the 45° diagonals, and a hub made of two circles. ty sets how far each
	 * spike tip sits from the center.
	 */
	private static void drawArrows(Canvas ca,Paint p,int size,float tx,float ty){
		// The canvas may carry rotations from the caller, so the matrix is reset to identity and
		// re-centered before anything is drawn.
		ca.setMatrix(new Matrix());
		ca.translate(size/2f, size/2f);
		Path pathl = new Path();
		Path pathr = new Path();
		pathl.moveTo(0, size/40f+ty);
		pathl.lineTo(0, 0);
		pathl.lineTo(-size/20f, 0);
		pathr.moveTo(0, size/40f+ty);
		pathr.lineTo(0, 0);
		pathr.lineTo(size/20f, 0);
		p.setStyle(Style.FILL);
		
		p.setColor(Color.RED);
		ca.drawPath(pathl, p);
		p.setColor(Color.RED&0xFF888888);
		ca.drawPath(pathr, p);
		
		// Each 90° rotate turns the same two paths onto the next cardinal direction, so no new
		// paths are needed.
		ca.rotate(90);
		p.setColor(Color.WHITE);
		ca.drawPath(pathl, p);
		p.setColor(Color.GRAY);
		ca.drawPath(pathr, p);		

		ca.rotate(90);
		p.setColor(Color.BLUE);
		ca.drawPath(pathl, p);
		p.setColor(Color.BLUE&0xFF888888);
		ca.drawPath(pathr, p);		
		
		ca.rotate(90);
		p.setColor(Color.WHITE);
		ca.drawPath(pathl, p);
		p.setColor(Color.GRAY);
		ca.drawPath(pathr, p);		
		
		ca.setMatrix(new Matrix());
		
		// The diagonal spikes reach only 0.7 of ty and are narrower, at size/30.7 instead of
		// size/20.
		ca.translate(size/2, size/2);
		ca.rotate(45);
		pathl = new Path();
		pathr = new Path();
		pathl.moveTo(0, ty*0.7f);
		pathl.lineTo(0, 0);
		pathl.lineTo(-size/30.7f, 0);
		pathr.moveTo(0, ty*0.7f);
		pathr.lineTo(0, 0);
		pathr.lineTo(size/30.7f, 0);
		p.setColor(Color.WHITE);
		ca.drawPath(pathl, p);
		p.setColor(Color.GRAY);
		ca.drawPath(pathr, p);
		

		ca.rotate(90);
		p.setColor(Color.WHITE);
		ca.drawPath(pathl, p);
		p.setColor(Color.GRAY);
		ca.drawPath(pathr, p);
		
		ca.rotate(90);
		p.setColor(Color.WHITE);
		ca.drawPath(pathl, p);
		p.setColor(Color.GRAY);
		ca.drawPath(pathr, p);
		
		ca.rotate(90);
		p.setColor(Color.WHITE);
		ca.drawPath(pathl, p);
		p.setColor(Color.GRAY);
		ca.drawPath(pathr, p);
		
		ca.setMatrix(new Matrix());
		ca.translate(size/2, size/2);
		p.setColor(Color.WHITE);
		// The hub radii come from -ty scaled by 0.2 and 0.16, so the gray disc sits inside the
		// white one.
		ca.drawCircle(0, 0, -ty*0.2f,p);
		p.setColor(Color.GRAY);
		ca.drawCircle(0, 0, -ty*0.16f,p);
		
		
	}
	/**
	 * Works in center-origin coordinates after the first translate. The ring loop and the label
	 * positions both depend on ty, and drawArrows reuses tx, ty and the same Paint.
	 */
	public static Bitmap createCompassImage(int size){
		Bitmap ret = Bitmap.createBitmap(size, size, Config.ARGB_8888);
		Rect textBound = new Rect();
		Canvas ca = new Canvas(ret);
		ca.translate(size/2, size/2);
		
		Paint p = new Paint();
		p.setStyle(Style.FILL);
		
		p.setColor(0x44000000);
		ca.drawCircle(0, 0, size/2, p);
		
		p.setStyle(Style.STROKE);
		p.setTextSize(size*0.15f);
		p.setStrokeWidth(size/80f);
		char[] texts={};
		p.getTextBounds(texts, 0, 1, textBound);
		float tx = -textBound.width()/2;
		// ty places the label baseline so the text top falls size*0.075 inside the upper rim. -ty
		// also serves as the innermost ring radius.
		float ty = -textBound.top-size/2+size*0.075f;
		
		p.setColor(0x44FFFFFF);
		p.setStrokeWidth(size/80f);
		int i;
		
		// Rings start 2 pixels inside the rim and step inward by size/40 until the radius is no
		// longer greater than -ty. For size 400 that is 198, 188, and so on. The call after the
		// loop draws that final, innermost ring.
		for(i=size/2-2;i>-ty;i-=size/40){
			ca.drawCircle(0, 0, i, p);
		}
		ca.drawCircle(0, 0, i, p);
		p.setStyle(Style.FILL);
		p.setColor(Color.RED);
		ca.drawText("", tx, ty, p);
		// Each quarter turn carries the same tx, ty position to the next side of the dial.
		ca.rotate(90);
		p.setColor(Color.WHITE);
		ca.drawText("", tx, ty, p);
		ca.rotate(90);
		ca.drawText("", tx, ty, p);
		ca.rotate(90);
		ca.drawText("", tx, ty, p);
		// drawArrows resets the matrix, so the rotations accumulated here do not affect the rose.
		drawArrows(ca,p,size, tx, ty);
		return ret;
	}		

		
}
