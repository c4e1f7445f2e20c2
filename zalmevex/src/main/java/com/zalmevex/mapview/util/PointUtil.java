/*
 * Plain holder pairing one point's map, screen and world coordinate arrays.
 */
package com.zalmevex.mapview.util;

public class PointUtil {
	/***
	 * 存储地理坐标
	 */
	public double[] map;
	/***
	 * 屏幕绘制坐标
	 */
	public float[] screen;
	/***
	 * OpenGL绘制坐标
	 */
	public float[] world;
}
