/*
 * Tests NavigateActivity opened from the main map. setUp builds BaseMapActivity for park 1 and
 * waits until its park data has loaded and five markers are on the map. It then clicks the
 * navigate button and builds NavigateActivity from the intent that click started, keeping the
 * controller so later steps can drive its lifecycle. pickInSearch stands in for a return from
 * ShouSuoActivity: it stops the screen, writes the ApplicationData result fields and restarts it.
 * drawnRoute waits for a single line, checks the first two markers sit at the start and end, and
 * returns the line's points. The tests cover a quick destination, a searched start and end, and an
 * end with no route.
 */
package com.zalmevex.zksf.view.natives;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.zalmevex.mapview.MapControls;
import com.zalmevex.mapview.MapView;
import com.zalmevex.zksf.AppRun;
import com.zalmevex.zksf.R;
import com.zalmevex.zksf.map.ui.BaseMapActivity;
import com.zalmevex.zksf.model.app.ApplicationData;
import com.zalmevex.zksf.view.mainTab.child.ShouSuoActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Route planning from the main map: the server's route comes back to the map as its line and ends. */
@RunWith(RobolectricTestRunner.class)
public class NavigateActivityTest {
	private BaseMapActivity map;
	private MapView.LMap lMap;
	/**
	 * Kept so pickInSearch can pause, stop, restart and resume the same instance.
	 */
	private ActivityController<NavigateActivity> controller;
	private NavigateActivity navigate;

	@Before
	public void openFromTheMap() throws Exception {
		AppRun.server();
		// Set before the map activity is built.
		ApplicationData.parkID = 1;
		map = Robolectric.buildActivity(BaseMapActivity.class).setup().get();
		lMap = map.tmv.getMapview().getLMap();
		// the map and its icons are in before a route comes
		assertTrue(AppRun.waitFor(() -> map.tmv.parkDatas != null && !map.tmv.parkDatas.isRunning()
				&& markers().size() == 5));
		map.findViewById(R.id.daohang).performClick();
		Intent intent = shadowOf(map).getNextStartedActivity();
		assertEquals(NavigateActivity.class.getName(), intent.getComponent().getClassName());
		controller = Robolectric.buildActivity(NavigateActivity.class, intent).setup();
		navigate = controller.get();
	}

	/**
	 * Reads the private markers field again on each call, so it follows the list the controls hold
	 * at that moment.
	 */
	private List<?> markers() {
		return ReflectionHelpers.getField(lMap.getControls(), "markers");
	}

	/** Waits for the map to draw the route; returns its points, lon,lat pairs. */
	private double[] drawnRoute(double[] start, double[] end) {
		// The list is read once and then polled, so the wait relies on the controls adding to this
		// same list object.
		List<?> lines = ReflectionHelpers.getField(lMap.getControls(), "lines");
		assertTrue(AppRun.waitFor(() -> lines.size() == 1));
		assertTrue(navigate.isFinishing());
		// Markers 0 and 1 must match start and end to within 1e-3 in world units.
		assertArrayEquals(lMap.getMap().map2World2f(start), ((MapControls.Marker) markers().get(0)).getPosition(), 1e-3f);
		assertArrayEquals(lMap.getMap().map2World2f(end), ((MapControls.Marker) markers().get(1)).getPosition(), 1e-3f);
		// world2f2Map gives a flat array of lon,lat pairs, so n points give 2n values.
		return lMap.getMap().world2f2Map(ReflectionHelpers.getField(lines.get(0), "world"));
	}

	/** What ShouSuoActivity leaves for this screen when a place is picked for flag (x in LAT, y in LON). */
	private void pickInSearch(int field, String flag, String name, String x, String y) {
		navigate.findViewById(field).performClick();
		Intent search = shadowOf(navigate).getNextStartedActivity();
		assertEquals(ShouSuoActivity.class.getName(), search.getComponent().getClassName());
		assertEquals(flag, search.getStringExtra("flag"));
		// The result fields are written while the activity is stopped, so restart and resume are
		// what read them; the text check below proves it.
		controller.pause().stop();
		ApplicationData.flag = flag;
		if (flag.equals("start")) {
			ApplicationData.SOUSUO_RESULT_startNAME = name;
			ApplicationData.SOUSUO_RESULT_startLAT = x;
			ApplicationData.SOUSUO_RESULT_startLON = y;
		} else {
			ApplicationData.SOUSUO_RESULT_endNAME = name;
			ApplicationData.SOUSUO_RESULT_endLAT = x;
			ApplicationData.SOUSUO_RESULT_endLON = y;
		}
		controller.restart().resume();
		assertEquals(name, ((TextView) navigate.findViewById(field)).getText().toString());
	}

	@Test
	public void aQuickDestinationGivesARouteAlongTheRoads() {
		// The quick button starts at 114.677,33.633, the same point used for the south gate below.
		navigate.findViewById(R.id.caiwuchu).performClick();
		double[] route = drawnRoute(new double[] { 114.677, 33.633 }, new double[] { 114.677190145635, 33.6359955968558 });
		// gate, then along the central avenue to its crossing with 南二路, then the finance office
		assertEquals(8, route.length);
		assertArrayEquals(new double[] { 114.677, 33.634, 114.677, 33.6355 },
				new double[] { route[2], route[3], route[4], route[5] }, 1e-5);
	}

	@Test
	public void startAndEndPickedInSearchGiveARoute() {
		pickInSearch(R.id.navigate_rl_rl_lin_editText1, "start", "第一食堂", "114.6758", "33.6362");
		pickInSearch(R.id.navigate_tteditText2, "end", "实验楼", "114.6815", "33.639225");
		navigate.findViewById(R.id.navigate_daohanganniuutton1).performClick();
		double[] route = drawnRoute(new double[] { 114.6758, 33.6362 }, new double[] { 114.6815, 33.639225 });
		// More than four values means more than two points, so the route runs through at least one
		// road point.
		assertTrue(route.length > 4);
	}

	@Test
	public void noRouteShowsTheMessage() {
		pickInSearch(R.id.navigate_rl_rl_lin_editText1, "start", "南门", "114.677", "33.633");
		// the path by the lake joins no road
		pickInSearch(R.id.navigate_tteditText2, "end", "湖心小径", "114.6785", "33.6393");
		navigate.findViewById(R.id.navigate_daohanganniuutton1).performClick();
		// When no route exists, a dialog appears, the activity stays open and no line is added.
		assertTrue(AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		assertEquals("暂无导航结果", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(navigate.isFinishing());
		assertTrue(((List<?>) ReflectionHelpers.getField(lMap.getControls(), "lines")).isEmpty());
	}
}
