/*
 * Plain holder for one image's URL, path, key, bitmap and vertices.
 */
package com.zalmevex.mapview;

import android.graphics.Bitmap;

class ImageInfo {
	String url;
	String path;
	String key;
	Bitmap bmp;
	float[] vertex;
}
