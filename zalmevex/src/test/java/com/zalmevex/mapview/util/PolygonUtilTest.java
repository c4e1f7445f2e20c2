/*
 * Checks that PolygonUtil turns a closed concave ring into triangles that cover exactly its area
 * and that containsPoint answers from those triangles.
 */
package com.zalmevex.mapview.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PolygonUtilTest {

	/**
	 * Half the cross product of the edges a to b and a to c: positive for counter-clockwise order,
	 * e.g. (0,0), (1,0), (0,1) gives 1 / 2 = 0.5.
	 */
	private static double area(float[] p, int a, int b, int c) {
		return ((p[b * 2] - p[a * 2]) * (p[c * 2 + 1] - p[a * 2 + 1])
				- (p[b * 2 + 1] - p[a * 2 + 1]) * (p[c * 2] - p[a * 2])) / 2.0;
	}

	@Test
	public void concavePolygonTriangulatesToItsAreaAndContainsOnlyInsidePoints() {
		// a "U" of area 4*3 - 2*2 = 8, clockwise, with its first point repeated at the end as rings are sent
		float[] u = { 0, 0, 0, 3, 1, 3, 1, 1, 3, 1, 3, 3, 4, 3, 4, 0, 0, 0 };
		float[] ps = PolygonUtil.newPolygonPoints(u, 1);
		// Nine points go in, eight come out as 16 floats, so the repeated closing point is
		// dropped.
		assertEquals(16, ps.length);
		short[] tri = PolygonUtil.getTrianglesIndices(ps, false);
		// Eight vertices give 8 - 2 = 6 triangles of three indices each.
		assertEquals(6 * 3, tri.length);
		double sum = 0;
		for (int i = 0; i < tri.length / 3; i++) {
			double a = area(ps, tri[i * 3], tri[i * 3 + 1], tri[i * 3 + 2]);
			// Every triangle is counter-clockwise, though the ring was given clockwise.
			assertTrue(a > 0);
			sum += a;
		}
		assertEquals(8, sum, 1e-6);

		assertTrue(PolygonUtil.containsPoint(ps, tri, new float[] { 0.5f, 2.5f }));
		assertTrue(PolygonUtil.containsPoint(ps, tri, new float[] { 2, 0.5f }));
		// The point 2,2 lies in the U's notch and 5,1 lies beyond its right side.
		assertFalse(PolygonUtil.containsPoint(ps, tri, new float[] { 2, 2 }));
		assertFalse(PolygonUtil.containsPoint(ps, tri, new float[] { 5, 1 }));
	}
}
