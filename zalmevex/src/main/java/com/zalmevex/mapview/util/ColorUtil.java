package com.zalmevex.mapview.util;

public class ColorUtil {
	/***
	 * ARGB颜色转为OpenGL使用的颜色
	 * @param color ARGB颜色
	 * @return 新的数组 {r,g,b,a}，各分量在0..1之间
	 */
	public static float[] makeColor4f(int color) {
		return new float[] { ((color >> 16) & 0xff) / 255f, ((color >> 8) & 0xff) / 255f, (color & 0xff) / 255f,
				((color >> 24) & 0xff) / 255f };
	}
}
