/*
 * Listener for binary data decoding whose callbacks for start, end, error, version and each
 * received shape (polygon, model, road, point, guide road) all do nothing, so a subclass overrides
 * only the events it needs.
 */
package com.zalmevex.mapview.adapter;

import com.zalmevex.mapview.util.BinaryDataUtil;

/**
 * 说明：解码二进制数据监听器
 */
public class OnBinaryDataRecvAdapter implements BinaryDataUtil.OnRecvListener {

	@Override
	public void onRecvStart() {
		
	}

	@Override
	public void onRecvEnd() {
		
	}

	/**
	 * Errors are dropped silently here; override this to see decoding failures.
	 */
	@Override
	public void onRecvError(Exception e) {
		
	}

	@Override
	public void onRecvVersion(long version) {

	}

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

}
