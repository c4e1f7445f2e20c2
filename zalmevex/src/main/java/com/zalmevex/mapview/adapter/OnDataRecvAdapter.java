/*
 * Listener for DataUtil that ignores every shape callback (polygon, model, road, point, guide
 * road) and the start, end, error and version events; extending it lets a listener override only
 * what it uses.
 */
package com.zalmevex.mapview.adapter;

import com.zalmevex.mapview.util.DataUtil;

public class OnDataRecvAdapter implements DataUtil.OnRecvListener {

	@Override
	public void onPolygonRecv(int id, String name, double[] points, String other, int color1, int color2,
			int borderColor1, int borderColor2) {
		
	}

	@Override
	public void onModelRecv(int id, String name, double[] points, String other, int color1, int borderColor1, float height) {
		
	}

	@Override
	public void onRoadRecv(int id, String name, double[] points, String other, int color1, float width) {
		
	}

	@Override
	public void onPointRecv(int id, String name, double[] points, String other) {
		
	}

	@Override
	public void onGuidRoadRecv(int id, String other, double[] start, double[] end) {
		
	}

	@Override
	public void onRecvStart() {
	}

	@Override
	public void onRecvEnd() {
	}

	/**
	 * A received error is discarded unless a subclass overrides this.
	 */
	@Override
	public void onRecvError(Exception e) {
	}

	@Override
	public void onRecvVersion(long version) {
	}

}
