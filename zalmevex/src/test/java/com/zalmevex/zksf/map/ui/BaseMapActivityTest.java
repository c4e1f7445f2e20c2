/*
 * Opens BaseMapActivity with park 1 from the local CampusServer and checks its icons, zoom, floor
 * chooser, locate button, route broadcast, a place picked in search and its four entries and back
 * handling. open waits until the park data load has finished, models are drawn and lastMarkerCount
 * is 0. Tests then read the map's internal marker, line, polygon and model lists by reflection and
 * compare positions through world.
 */
package com.zalmevex.zksf.map.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.zalmevex.mapview.MapControls;
import com.zalmevex.mapview.MapView;
import com.zalmevex.stubs.server.CampusServer;
import com.zalmevex.zksf.AppRun;
import com.zalmevex.zksf.R;
import com.zalmevex.zksf.model.app.ApplicationData;
import com.zalmevex.zksf.view.mainTab.MainTabActivity;

import java.util.HashSet;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The main map after login: floor 1 from the server stand-in, zoom, floors, locate, routes, entries. */
@RunWith(RobolectricTestRunner.class)
public class BaseMapActivityTest {
	private ActivityController<BaseMapActivity> controller;
	private BaseMapActivity map;
	private MapView.LMap lMap;

	@Before
	public void open() throws Exception {
		AppRun.server();
		// The park is set before the activity is built, so its first load asks the server for park
		// 1.
		ApplicationData.parkID = 1;
		controller = Robolectric.buildActivity(BaseMapActivity.class).setup();
		map = controller.get();
		lMap = map.tmv.getMapview().getLMap();
		// floor 1 is drawn, and every icon the server serves has been loaded
		assertTrue(AppRun.waitFor(() -> map.tmv.parkDatas != null && !map.tmv.parkDatas.isRunning()
				&& !field(lMap.getModels(), "models").isEmpty() && map.tmv.lastMarkerCount == 0));
	}

	/**
	 * Reads a private list field by name; the element type is left open because each caller casts
	 * as it needs.
	 */
	private static List<?> field(Object o, String name) {
		return ReflectionHelpers.getField(o, name);
	}

	/**
	 * Converts a map point, given as x then y as the server data and ApplicationData use them, to
	 * the world floats that marker positions use.
	 */
	private float[] world(double x, double y) {
		return lMap.getMap().map2World2f(new double[] { x, y });
	}

	@Test
	public void showsFloorOneWithItsIconsAndZooms() throws Exception {
		// each of the server's marker points whose icon shows at every scale is on the map, the last one included
		JSONArray served = new JSONObject(new Scanner(CampusServer.class.getResourceAsStream("campus-data.json"), "UTF-8")
				.useDelimiter("\\A").next()).getJSONArray("markers");
		List<?> shown = field(lMap.getControls(), "markers");
		assertEquals(5, shown.size());
		for (int i = 0; i < served.length(); i++) {
			JSONObject p = served.getJSONObject(i);
			float[] at = world(p.getDouble("x"), p.getDouble("y"));
			// A substring test on the space-joined names: a served icon counts as always shown
			// when its file name is one of these five.
			boolean always = "yinhang.png gongjiaopoint.png chaoshinew.png tingchechang.png xzl.png".contains(p.getString("icon"));
			assertEquals(p.getString("name"), always, shown.stream().map(m -> ((MapControls.Marker) m).getPosition())
					.anyMatch(m -> Math.abs(m[0] - at[0]) < 1e-3f && Math.abs(m[1] - at[1]) < 1e-3f));
		}
		// Compared as sets, so order and repeats in either list do not matter.
		assertEquals(new HashSet<>(map.tmv.parkDatas.getShowPolygons()), new HashSet<>(field(lMap.getPolygons(), "polygons")));
		assertEquals(map.tmv.parkDatas.getShowModels().size(), field(lMap.getModels(), "models").size());
		assertTrue(map.tmv.parkDatas.getRoomBedNames().size() > 0);
		map.findViewById(R.id.erweiditu_imageButton2).performClick();
		// Zoom runs as an animation, so the clock must move on for the scale to reach 12 and then
		// go back to 4.
		assertTrue(AppRun.waitWithClock(() -> Math.abs(lMap.getScale() - 12) < 0.01));
		map.findViewById(R.id.imageButton1_suoxiao).performClick();
		assertTrue(AppRun.waitWithClock(() -> Math.abs(lMap.getScale() - 4) < 0.01));
	}

	@Test
	public void floorChooserLoadsFloorsOneToSix() {
		int[] floors = { R.id.floor_2, R.id.floor_3, R.id.floor_4, R.id.floor_5, R.id.floor_6, R.id.floor_1 };
		for (int i = 0; i < floors.length; i++) {
			// (i + 1) % 6 + 1 runs 2, 3, 4, 5, 6 and then 1, matching the button order above.
			String floor = String.valueOf((i + 1) % 6 + 1);
			map.findViewById(R.id.biaozhus).performClick();
			shadowOf(map.getApplication()).getLatestPopupWindow().getContentView().findViewById(floors[i]).performClick();
			assertEquals(floor + "F", ((Button) map.findViewById(R.id.biaozhus)).getText().toString());
			// A floor counts as loaded once gengxColor has the key for its room, e.g. "西苑西苑1舍2011"
			// for floor 2.
			assertTrue(floor, AppRun.waitFor(() -> !map.tmv.parkDatas.isRunning()
					&& map.tmv.parkDatas.gengxColor.containsKey("西苑西苑1舍" + floor + "011")));
			// the floor's icons replace the last floor's
			assertTrue(floor, AppRun.waitFor(() -> map.tmv.lastMarkerCount == 0));
			assertEquals(floor, 5, field(lMap.getControls(), "markers").size());
		}
	}

	/**
	 * Enables GPS, sets the last known fix, which may be null, and presses locate; exactly one
	 * marker is expected afterwards.
	 */
	private MapControls.Marker locate(Location fix) {
		LocationManager lm = (LocationManager) map.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		map.findViewById(R.id.dingweisss).performClick();
		List<?> markers = field(lMap.getControls(), "markers");
		assertEquals(1, markers.size());
		return (MapControls.Marker) markers.get(0);
	}

	@Test
	public void locateShowsAFixOnCampusElseTheGate() {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(114.6785);
		fix.setLatitude(33.639);
		// An on-campus fix is marked at its own point and raises no toast.
		assertArrayEquals(world(114.6785, 33.639), locate(fix).getPosition(), 1e-3f);
		assertNull(ShadowToast.getTextOfLatestToast());
		fix.setLongitude(114.2);
		fix.setLatitude(33.69);
		// An off-campus fix, like a missing one below, puts the marker at the point 114.677,
		// 33.633 with a toast.
		assertArrayEquals(world(114.677, 33.633), locate(fix).getPosition(), 1e-3f);
		assertEquals("您目前所在位置不在学校范围内，地图定位在校门口", ShadowToast.getTextOfLatestToast());
		assertArrayEquals(world(114.677, 33.633), locate(null).getPosition(), 1e-3f);
		assertEquals("GPS定位失败，地图定位在校门口", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void routeBroadcastDrawsTheLineAndItsEndsAndClearRemovesThem() {
		Intent route = new Intent(ApplicationData.MAP_SEARCH_TO_MOVE2);
		route.putExtra("result", "luxian");
		// Points are x,y pairs joined by commas with a trailing comma; the two markers go on the
		// first and last pair.
		route.putExtra("points", "114.677,33.633,114.677,33.634,114.6745,33.634,");
		map.sendBroadcast(route);
		assertTrue(AppRun.waitFor(() -> field(lMap.getControls(), "lines").size() == 1));
		List<?> markers = field(lMap.getControls(), "markers");
		assertEquals(2, markers.size());
		assertArrayEquals(world(114.677, 33.633), ((MapControls.Marker) markers.get(0)).getPosition(), 1e-3f);
		assertArrayEquals(world(114.6745, 33.634), ((MapControls.Marker) markers.get(1)).getPosition(), 1e-3f);
		View clear = map.findViewById(R.id.qinchudaohangyan);
		assertEquals(View.VISIBLE, clear.getVisibility());
		clear.performClick();
		assertTrue(field(lMap.getControls(), "lines").isEmpty());
		assertTrue(field(lMap.getControls(), "markers").isEmpty());
		assertEquals(View.INVISIBLE, clear.getVisibility());
	}

	@Test
	public void placePickedInCampusSearchShowsWhenTheMapComesBack() {
		// The pick is set while the map is stopped so that restart and resume are what read it.
		controller.pause().stop();
		ApplicationData.lat = "114.67865";
		ApplicationData.lon = "33.637725";
		ApplicationData.name = "图书馆";
		controller.restart().resume();
		List<?> markers = field(lMap.getControls(), "markers");
		assertEquals(1, markers.size());
		assertArrayEquals(world(114.67865, 33.637725), ((MapControls.Marker) markers.get(0)).getPosition(), 1e-3f);
		// The field is cleared once read, so the pick is shown only on this return.
		assertNull(ApplicationData.lat);
		// The centre then moves to the pick by animation, so the clock must run.
		assertTrue(AppRun.waitWithClock(() -> Math.abs(lMap.getCenterLonLat()[0] - 114.67865) < 1e-4));
	}

	@Test
	public void theFourEntriesOpenTheirTabsAndBackTwiceLeaves() {
		int[] entries = { R.id.baomingliucheng, R.id.wodeqinshi, R.id.xiaoyuansousou, R.id.gerenzhongxin };
		for (int i = 0; i < entries.length; i++) {
			map.findViewById(entries[i]).performClick();
			Intent tab = shadowOf(map).getNextStartedActivity();
			assertEquals(MainTabActivity.class.getName(), tab.getComponent().getClassName());
			// Entry i opens MainTabActivity with item i + 1, from "1" to "4".
			assertEquals(String.valueOf(i + 1), tab.getStringExtra("item"));
		}
		map.onBackPressed();
		// The first back press only warns; the second finishes the screen.
		assertEquals("再按一次返回键回到桌面", ShadowToast.getTextOfLatestToast());
		assertFalse(map.isFinishing());
		map.onBackPressed();
		assertTrue(map.isFinishing());
		// the map's animation thread ends with the screen
		Thread animation = ((Handler) ReflectionHelpers.getField(ReflectionHelpers.getField(map.tmv.getMapview(), "animate"),
				"animateThreadh")).getLooper().getThread();
		controller.pause().stop().destroy();
		assertTrue(AppRun.waitFor(() -> !animation.isAlive()));
	}
}
