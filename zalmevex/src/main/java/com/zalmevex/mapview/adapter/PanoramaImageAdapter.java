/*
 * Panorama image source returning null for both the local path and the URL of any direction.
 */
package com.zalmevex.mapview.adapter;

import com.zalmevex.mapview.PanoramaView;

public class PanoramaImageAdapter implements PanoramaView.PanoramaImages {

	@Override
	public String getImagePath(String direction) {
		return null;
	}

	@Override
	public String getImageUrl(String direction) {
		return null;
	}

}
