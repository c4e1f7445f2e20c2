/*
 * Checks a 2D MapView in two ways. First, a polygon centred in the view fills the centre pixel and
 * only a tap inside it clicks it. Second, animating to a point outside the move bound leaves the
 * centre at the bound's edge. Both tests build the map through testArea, which the 3D test also
 * uses. After setContentView they drain the main looper so queued work runs before any assertion.
 */
package com.zalmevex.mapview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.zalmevex.mapview.util.PointUtil;
import com.zalmevex.mapview.util.PolygonUtil;
import com.zalmevex.zksf.AppRun;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapViewTest {
	/**
	 * Stays null until the polygon's listener fires, which lets the corner tap be checked as a
	 * miss.
	 */
	private MapPolygons.Polygon clicked;
	/**
	 * Read in onInit before setScale(8), so it holds the scale the map started with.
	 */
	private float startScale;

	/** The map area both map tests set up, as the app's maps do in preInit. */
	static DefaultMap.PreInitStruct testArea(DefaultMap.PreInitStruct pis, String name) {
		pis.mapName = name;
		// Spans 114.15 to 114.30 in longitude and 33.65 to 33.75 in latitude.
		pis.mapRegion = new double[] { 114.15, 33.65, 114.30, 33.75 };
		// Shares one array with mapRegion. Changing its elements would change both, but assigning
		// a new array, as the bound test does, affects only the move bound.
		pis.mapMoveBound = pis.mapRegion;
		pis.levelRegion = new int[] { 2, 12 };
		return pis;
	}

	private void tap(MapView mv, float x, float y) {
		long t = SystemClock.uptimeMillis();
		mv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		mv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void twoDimensionalMapDrawsAPolygonAndATapInsideClicksIt() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final MapView mv = new MapView(activity);
		final ArrayList<MapPolygons.Polygon> polygons = new ArrayList<MapPolygons.Polygon>();
		// set up as the app's map views do: data is added in onInit, then the map is centred on it
		mv.init(new DefaultMap() {
			@Override
			public PreInitStruct preInit(PreInitStruct pis) {
				return testArea(pis, "test");
			}

			@Override
			public void onInit() {
				MapView.LMap lMap = mv.getLMap();
				startScale = lMap.getScale();
				// The square's centre, 114.205, 33.695, is also where setCenter points, so the
				// view's centre pixel falls inside the polygon.
				double[] building = { 114.20, 33.69, 114.21, 33.69, 114.21, 33.70, 114.20, 33.70 };
				float[] ps = PolygonUtil.newPolygonPoints(lMap.getMap().map2World2f(building), 1);
				MapPolygons.Polygon p = lMap.getPolygons().createPolygon(ps, Color.RED, Color.BLACK, false);
				p.setOnClickListener(new MapPolygons.OnClickListener() {
					@Override
					public void onClick(MapPolygons.Polygon polygon, PointUtil mps) {
						clicked = polygon;
					}
				}, Color.BLUE, Color.BLACK);
				polygons.add(p);
				lMap.getPolygons().refreshPolygons(polygons);
				lMap.setBackGroundColor(Color.WHITE);
				lMap.setScale(8);
				lMap.setCenter(new double[] { 114.205, 33.695 });
			}
		}, MapView.MAP_TYPE_NORMAL);
		activity.setContentView(mv);
		shadowOf(Looper.getMainLooper()).idle();

		// the map starts within its lowest level, 2, whose scales run from 4 to 8
		assertEquals(4, startScale, 0);

		int w = mv.getWidth(), h = mv.getHeight();
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		mv.draw(new Canvas(bmp));
		// The centre is the polygon's fill, and the corner at 5, 5 shows the white background set
		// in onInit.
		assertEquals(Color.RED, bmp.getPixel(w / 2, h / 2));
		assertEquals(Color.WHITE, bmp.getPixel(5, 5));

		// A tap on the background must leave clicked null; the tap at the centre must then deliver
		// this exact polygon.
		tap(mv, 5, 5);
		assertNull(clicked);
		tap(mv, w / 2f, h / 2f);
		assertSame(polygons.get(0), clicked);
	}

	@Test
	public void aMoveToOutsideTheMoveBoundStopsAtItsEdge() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final MapView mv = new MapView(activity);
		mv.init(new DefaultMap() {
			@Override
			public PreInitStruct preInit(PreInitStruct pis) {
				// Narrows the move bound to 114.20 to 114.25 and 33.68 to 33.72 inside the wider
				// region.
				testArea(pis, "bound").mapMoveBound = new double[] { 114.20, 33.68, 114.25, 33.72 };
				return pis;
			}

			@Override
			public void onInit() {
				mv.getLMap().setScale(8);
			}
		}, MapView.MAP_TYPE_NORMAL);
		activity.setContentView(mv);
		shadowOf(Looper.getMainLooper()).idle();
		// 114.16, 33.66 lies west and south of the bound. The centre should therefore stop at its
		// minimum corner, 114.20, 33.68, within 1e-4 on each axis.
		mv.getLMap().animateTo(new double[] { 114.16, 33.66 });
		assertTrue(AppRun.waitWithClock(() -> Math.abs(mv.getLMap().getCenterLonLat()[0] - 114.20) < 1e-4
				&& Math.abs(mv.getLMap().getCenterLonLat()[1] - 33.68) < 1e-4));
	}
}
