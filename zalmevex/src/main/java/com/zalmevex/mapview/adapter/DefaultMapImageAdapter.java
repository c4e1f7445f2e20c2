/*
 * Image source for a map whose four lookups, by level and tile x/y or for the undermost layer, all
 * return null; subclasses override only those they supply.
 */
package com.zalmevex.mapview.adapter;

import com.zalmevex.mapview.DefaultMap;

public class DefaultMapImageAdapter implements DefaultMap.ImageMap_Image {

	/** 返回网络地址 */
	@Override
	public String getImageUrl(String mapName, int level, int x, int y) {
		return null;
	}

	/** 返回本地地址 */
	@Override
	public String getImagePath(String mapName, int level, int x, int y) {
		return null;
	}

	/** 返回网络地址 */
	@Override
	public String getUndermostUrl(String mapName) {
		return null;
	}

	/** 返回本地地址 */
	@Override
	public String getUndermostPath(String mapName) {
		return null;
	}

}
