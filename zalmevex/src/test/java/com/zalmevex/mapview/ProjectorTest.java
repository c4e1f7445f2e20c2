/*
 * Checks that the map Projector's screen-to-world mapping inverts its world-to-screen mapping
 * under zoom, rotation, tilt and translation, and that known world offsets land on exact pixels.
 * Each test builds a Projector, sizes it with surfaceChanged, sets its view transforms and then
 * compares world2f2ScrPoints with getWorldPos and with fixed pixel values.
 */
package com.zalmevex.mapview;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProjectorTest {

	/**
	 * Builds a Projector for a w by h surface; surfaceChanged runs first so that getHeight and the
	 * scale-1 pixel span come from w and h.
	 */
	private static Projector projector(int w, int h) {
		Projector p = new Projector(0);
		SurfaceChangeData scd = new SurfaceChangeData(w, h);
		p.surfaceChanged(scd.width, scd.height, scd.left, scd.right, scd.bottom, scd.top, scd.near, scd.far, scd.lookZ);
		return p;
	}

	@Test
	public void screenAndWorldAgreeUnderZoomRotationAndTilt() {
		Projector p = projector(480, 800);
		p.setScale(3);
		p.setRotateZ(35);
		p.setRotateX(-40);
		p.setTranslate(0.1f, -0.2f);
		// Three world points as x,y pairs; scr receives their canvas pixels in the same order.
		float[] world = { 0.05f, -0.1f, 0.2f, 0.3f, -0.15f, 0.12f };
		float[] scr = new float[6];
		p.world2f2ScrPoints(world, scr);
		for (int i = 0; i < 3; i++) {
			// world2f2ScrPoints gives canvas y counted from the top, while getWorldPos takes y
			// counted from the bottom, so the round trip flips y with getHeight().
			float[] back = p.getWorldPos(new float[] { scr[i * 2], p.getHeight() - scr[i * 2 + 1] });
			assertEquals(world[i * 2], back[0], 1e-4);
			assertEquals(world[i * 2 + 1], back[1], 1e-4);
		}
		// the point that translateWorldToViewPort places lands on that pixel
		p.translateWorldToViewPort(new float[] { 0.2f, 0.3f }, new float[] { 100, 600 });
		p.world2f2ScrPoints(new float[] { 0.2f, 0.3f }, scr);
		assertEquals(100, scr[0], 0.01);
		// translateWorldToViewPort takes its pixel with y from the bottom, so the 600 given comes
		// back as 800 - 600 = 200 on the canvas.
		assertEquals(800 - 600, scr[1], 0.01);
	}

	@Test
	public void zoomMagnifiesAndPositiveRotationTurnsCounterClockwise() {
		Projector p = projector(480, 800);
		float[] centre = p.getWorldPos(new float[] { 240, 400 });
		float[] east = { centre[0] + 0.1f, centre[1] };
		float[] scr = new float[2];
		p.world2f2ScrPoints(east, scr);
		// longest side spans 2 world units at scale 1: 0.1 unit = 40 px
		assertEquals(240 + 40, scr[0], 0.01);
		assertEquals(400, scr[1], 0.01);
		p.setScale(2);
		// Re-anchors the centre on the middle pixel after the scale change, so the east point's
		// offset can be read from pixel 240.
		p.translateWorldToViewPort(centre, new float[] { 240, 400 });
		p.world2f2ScrPoints(east, scr);
		// At scale 2 the longest side of 800 px spans 1 world unit, so 0.1 unit is 80 px and one
		// pixel is 1/800 unit.
		assertEquals(240 + 80, scr[0], 0.01);
		assertEquals(1 / 800f, p.getWorldPerPx(), 1e-7);
		// A quarter turn; with the centre re-anchored, only the direction of the 80 px offset
		// changes.
		p.setRotateZ(90);
		p.translateWorldToViewPort(centre, new float[] { 240, 400 });
		p.world2f2ScrPoints(east, scr);
		// east of the centre turns to straight above it on the canvas
		assertEquals(240, scr[0], 0.01);
		assertEquals(400 - 80, scr[1], 0.01);
	}
}
