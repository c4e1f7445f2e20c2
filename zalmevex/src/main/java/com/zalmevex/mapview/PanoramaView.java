/*
 * Holds only the interface through which a panorama's local image path and URL are looked up by
 * direction.
 */
package com.zalmevex.mapview;

/**
 * 全景视图。库里只用到它的图片来源接口
 */
public class PanoramaView {

	/**
	 * 按方向给出全景图片的本地路径和网络地址
	 */
	public interface PanoramaImages {
		String getImagePath(String direction);

		String getImageUrl(String direction);
	}
}
