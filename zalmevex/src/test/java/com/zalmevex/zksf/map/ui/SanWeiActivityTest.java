/*
 * Opens SanWeiActivity from LoginActivity's campus entry with native graphics, so bitmaps hold
 * real pixels, and checks its image tiles, the label for a tapped outline, the category markers,
 * the zoom buttons and a place picked in SwClassifyActivity. open waits until the tcc5 field is
 * set and the map sits at its opening centre. centre and at move the map and test where it is, and
 * labels and markers read MapControls' lists by reflection.
 */
package com.zalmevex.zksf.map.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.view.View;
import android.widget.ExpandableListView;

import com.zalmevex.mapview.DefaultMap;
import com.zalmevex.mapview.MapControls;
import com.zalmevex.mapview.MapView;
import com.zalmevex.zksf.AppRun;
import com.zalmevex.zksf.ChildInfoActivity;
import com.zalmevex.zksf.R;
import com.zalmevex.zksf.map.ui.child.ZMDImageView;
import com.zalmevex.zksf.view.mainTab.child.SwClassifyActivity;
import com.zalmevex.zksf.view.user.LoginActivity;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** The campus overview: image tiles, datab outlines, category markers, zoom and a place picked in the classify list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SanWeiActivityTest {
	private static final double SIDE2 = 0.0000677289736 * 256 / 4; // tile side at level 2, in degrees
	private ActivityController<SanWeiActivity> controller;
	private SanWeiActivity sw;
	private MapView mv;
	private MapView.LMap map;

	/** Opens the overview from the login screen's campus entry and waits for datab to be read. */
	@Before
	public void open() throws Exception {
		AppRun.server();
		// The login screen's radio button starts the intent that is then built here as the
		// overview.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.radioButton1_xiaoyuansousuo).performClick();
		controller = Robolectric.buildActivity(SanWeiActivity.class, shadowOf(login).getNextStartedActivity()).setup();
		sw = controller.get();
		mv = ((ZMDImageView) sw.findViewById(R.id.main_mmv_map3d)).getMapView();
		map = mv.getLMap();
		// The opening centre is reached by animation, so the wait runs the clock.
		assertTrue(AppRun.waitWithClock(() -> ReflectionHelpers.getField(sw, "tcc5") != null && at(114.198014163996, 33.6926527497343)));
	}

	/** Centres the map there and turns the looper until it stays (the opening animation may still end after setCenter). */
	private void centre(double lon, double lat) {
		// Counts turns in a row spent at the target; a late move resets the count and sets the
		// centre again, and only more than ten steady turns end the wait.
		int[] still = new int[1];
		assertTrue(AppRun.waitWithClock(() -> {
			if (at(lon, lat)) {
				return ++still[0] > 10;
			}
			still[0] = 0;
			map.setCenter(new double[] { lon, lat });
			return false;
		}));
	}

	private boolean at(double lon, double lat) {
		double[] c = map.getCenterLonLat();
		// Within 1e-5 degrees on each axis counts as being there.
		return Math.abs(c[0] - lon) < 1e-5 && Math.abs(c[1] - lat) < 1e-5;
	}

	private List<MapControls.Label> labels() {
		return ReflectionHelpers.getField(map.getControls(), "labels");
	}

	private List<MapControls.Marker> markers() {
		return ReflectionHelpers.getField(map.getControls(), "markers");
	}

	@Test
	public void opensFromTheMainMapTooShowsTheServersTilesAndNamesATappedOutline() throws Exception {
		// The overview also opens from the main map's sanwei button.
		BaseMapActivity base = Robolectric.buildActivity(BaseMapActivity.class).setup().get();
		base.findViewById(R.id.sanwei).performClick();
		assertEquals(SanWeiActivity.class.getName(), shadowOf(base).getNextStartedActivity().getComponent().getClassName());

		// level 2 tiles (1,12) and (11,2): their numbers run together alike, their images differ
		Object images = ReflectionHelpers.getField(ReflectionHelpers.getField(mv, "mOverlays"), "imageMap");
		DefaultMap.ImageMap_Image tiles = ReflectionHelpers.getField(map.getMap(), "imageMap");
		int[][] xy = { { 1, 12 }, { 11, 2 } };
		Bitmap[] shown = new Bitmap[2];
		for (int i = 0; i < 2; i++) {
			// The centre of tile (x, y) is the origin plus (index + 0.5) tile sides, e.g. x = 1
			// gives 114.1584 + 1.5 * SIDE2.
			centre(114.1584 + (xy[i][0] + 0.5) * SIDE2, 33.6599 + (xy[i][1] + 0.5) * SIDE2);
			Map<String, Object> loaded = ReflectionHelpers.getField(images, "searchImages");
			String key = "zksf2_2_" + xy[i][0] + "_" + xy[i][1];
			assertTrue(AppRun.waitWithClock(() -> loaded.containsKey(key)));
			shown[i] = ((Bitmap) ReflectionHelpers.getField(loaded.get(key), "bmp")).copy(Bitmap.Config.ARGB_8888, false);
			// The shown bitmap must equal the server's bytes for the same tile, decoded afresh
			// from its URL.
			try (InputStream in = new URL(tiles.getImageUrl("zksf2", 2, xy[i][0], xy[i][1])).openStream()) {
				assertTrue(shown[i].sameAs(BitmapFactory.decodeStream(in)));
			}
		}
		// Different images show that the two tiles did not share one cache entry or one URL.
		assertFalse(shown[0].sameAs(shown[1]));

		// 行政楼 from datab, in the middle of the screen
		centre(114.22, 33.696);
		// Taps the middle pixel, where the centred outline lies; a label with its name is
		// expected.
		AppRun.tap(mv, mv.getWidth() / 2f, mv.getHeight() / 2f);
		assertTrue(AppRun.waitWithClock(() -> labels().size() == 1));
		assertEquals("行政楼", labels().get(0).getText());
	}

	@Test
	public void categoryButtonsShowTheirMarkersMoveThereAndClearRemovesAll() {
		sw.findViewById(R.id.fenleidebutton1).performClick();
		assertEquals(View.VISIBLE, sw.findViewById(R.id.biaozhu_rl).getVisibility());
		int[] ids = { R.id.yinghang, R.id.tongxin, R.id.gongjiao, R.id.chaoshi, R.id.tingchechang };
		// Counts run 4, 7, 8, 9, 14, so each category adds its markers to those already shown, and
		// the map moves to the paired point.
		int[] shown = { 4, 7, 8, 9, 14 };
		double[][] to = { { 114.202646437735, 33.6948631708131 }, { 114.231161655699, 33.6798447655667 },
				{ 114.187293117508, 33.6831419176851 }, { 114.198723484667, 33.6947764883697 },
				{ 114.251197778658, 33.6916760352746 } };
		for (int i = 0; i < ids.length; i++) {
			int n = shown[i];
			double[] p = to[i];
			sw.findViewById(ids[i]).performClick();
			assertTrue(AppRun.waitWithClock(() -> markers().size() == n && at(p[0], p[1])));
		}
		sw.findViewById(R.id.yinghang).performClick();
		// Pressing the first category again removes only its 4 markers: 14 - 4 = 10.
		assertTrue(AppRun.waitWithClock(() -> markers().size() == 10));
		sw.findViewById(R.id.qingchu).performClick();
		assertTrue(AppRun.waitWithClock(() -> markers().isEmpty()));
		assertEquals(View.GONE, sw.findViewById(R.id.biaozhu_rl).getVisibility());
	}

	@Test
	public void zoomButtonsDoubleAndHalveTheScale() {
		sw.findViewById(R.id.fangda_button5).performClick();
		// Each press doubles or halves the scale by animation: 5 to 10 and back to 5.
		assertTrue(AppRun.waitWithClock(() -> map.getScale() == 10));
		sw.findViewById(R.id.suoxiao_button4).performClick();
		assertTrue(AppRun.waitWithClock(() -> map.getScale() == 5));
	}

	@Test
	public void aPlacePickedInTheClassifyListIsLabelledAndItsButtonOpensTheDetails() {
		sw.findViewById(R.id.button1_sanweide_fenlei_btn).performClick();
		Intent toClassify = shadowOf(sw).getNextStartedActivity();
		assertEquals(SwClassifyActivity.class.getName(), toClassify.getComponent().getClassName());
		// The overview is stopped while the list runs and restarted after, as on a return to it.
		controller.pause().stop();
		SwClassifyActivity classify = Robolectric.buildActivity(SwClassifyActivity.class, toClassify).setup().get();
		ExpandableListView list = classify.findViewById(R.id.expandableListView1_map_search);
		list.expandGroup(1);
		// With group 0 collapsed, flat position 1 is group 1's header and 2 and 3 are its first
		// two places.
		list.performItemClick(null, 3, 0); // 行政部门's second place
		assertTrue(classify.isFinishing());

		controller.restart().resume();
		// On return, the pick gets one label and the centre moves to it.
		assertTrue(AppRun.waitWithClock(() -> labels().size() == 1 && at(114.219, 33.6945)));
		assertEquals("教务处", labels().get(0).getText());
		// Tapping the middle of the label's left button opens ChildInfoActivity with the place's
		// title and detail.
		RectF button = ReflectionHelpers.getField(labels().get(0), "leftRect");
		AppRun.tap(mv, button.centerX(), button.centerY());
		Intent details = shadowOf(sw).getNextStartedActivity();
		assertEquals(ChildInfoActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("教务处", details.getStringExtra("title"));
		assertEquals("办公地点：行政楼二楼210室，负责课程与学籍", details.getStringExtra("detail"));
	}
}
