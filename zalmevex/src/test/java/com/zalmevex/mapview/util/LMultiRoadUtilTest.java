/*
 * Checks LMultiRoadUtil's route search across named roads joined by relations. Each test registers
 * LRoadUtil roads under names, links a point on one road to a point on another with a cost and an
 * action name, then asks searchRoads for the legs from a point on one road to a point on another.
 */
package com.zalmevex.mapview.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;

public class LMultiRoadUtilTest {

	/**
	 * Every four numbers become one segment from (x1, y1) to (x2, y2); fewer than four trailing
	 * numbers are dropped.
	 */
	private static LRoadUtil road(double... xy) {
		LRoadUtil r = new LRoadUtil();
		for (int i = 0; i + 3 < xy.length; i += 4) {
			r.addRoadLine(new double[] { xy[i], xy[i + 1] }, new double[] { xy[i + 2], xy[i + 3] });
		}
		return r;
	}

	@Test
	public void aPlaceLinkedStraightToTheEndIsFoundThoughTheEndLeadsOn() {
		LMultiRoadUtil u = new LMultiRoadUtil();
		u.addRoadUtil("A", road(0, 0, 1, 0));
		u.addRoadUtil("B", road(2, 0, 3, 0));
		u.addRoadUtil("C", road(4, 0, 5, 0));
		u.addRelation("A", new double[] { 1, 0 }, "B", new double[] { 2, 0 }, 10, "进入");
		u.addRelation("B", new double[] { 3, 0 }, "C", new double[] { 4, 0 }, 10, "离开");
		// The search ends at 3,0 on B, so the relation on to C is not used and only the A and B
		// legs come back.
		ArrayList<LMultiRoadUtil.SearchResult> route = u.searchRoads(new double[] { 0, 0 }, "A", new double[] { 3, 0 }, "B");
		assertEquals(2, route.size());
		assertArrayEquals(new double[] { 0, 0, 1, 0 }, route.get(0).linePoints, 0);
		assertArrayEquals(new double[] { 2, 0, 3, 0 }, route.get(1).linePoints, 0);
	}

	@Test
	public void anEntryThatCannotReachTheEndIsNotTaken() {
		LMultiRoadUtil u = new LMultiRoadUtil();
		u.addRoadUtil("A", road(0, 0, 1, 0));
		// B's entry at 2.5,5 leads only away from the end point 3,0
		u.addRoadUtil("B", road(2, 0, 3, 0, 2.5, 5, 2.5, 6));
		// The cost-1 relation enters B at 2.5,5, whose segment leads only to 2.5,6, so the search
		// takes the cost-1000 one.
		u.addRelation("A", new double[] { 1, 0 }, "B", new double[] { 2.5, 5 }, 1, "近门");
		u.addRelation("A", new double[] { 1, 0 }, "B", new double[] { 2, 0 }, 1000, "远门");
		ArrayList<LMultiRoadUtil.SearchResult> route = u.searchRoads(new double[] { 0, 0 }, "A", new double[] { 3, 0 }, "B");
		assertEquals(2, route.size());
		assertEquals("远门", route.get(0).actionName);
		assertArrayEquals(new double[] { 2, 0, 3, 0 }, route.get(1).linePoints, 0);
	}
}
