/*
 * Checks that a 3D map view runs its init callback once and that taps reach a label and two
 * overlapping polygons. The test builds an Activity under Robolectric and passes init a DefaultMap
 * whose onInit creates the polygons, a model and a label, registers their click listeners and
 * frames the view on them. It then waits for onInit and for the polygon and model colours, draws
 * once, and taps. The fields are shared between the callbacks and the assertions: onInit and the
 * listeners write them, and the waits and asserts read them.
 */
package com.zalmevex.mapview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.zalmevex.mapview.util.PointUtil;
import com.zalmevex.mapview.util.PolygonUtil;
import com.zalmevex.zksf.AppRun;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** The 3D map under Robolectric, driven through the GLSurfaceView stand-in in stubs/. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapView3DTest {
	/**
	 * Counts onInit calls; the test requires exactly one.
	 */
	private int inits;
	private MapPolygons.Polygon polygon, under;
	/**
	 * A CopyOnWriteArrayList, so reading it while a listener appends works on a snapshot and never
	 * fails mid-iteration.
	 */
	private final List<MapPolygons.Polygon> clicked = new CopyOnWriteArrayList<MapPolygons.Polygon>();
	private MapModels.Model model;
	private MapControls.Label label, labelClicked;

	/** Taps dy pixels above where the projector puts the world point. */
	private void tapAt(MapView mv, float[] world, float dy) {
		float[] screen = new float[2];
		((Projector) ReflectionHelpers.getField(mv, "projector")).world2f2ScrPoints(world, screen);
		long t = SystemClock.uptimeMillis();
		// Screen y grows downward, so a positive dy moves the tap up. Down and up come 50 ms apart
		// at the same spot.
		mv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, screen[0], screen[1] - dy, 0));
		mv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, screen[0], screen[1] - dy, 0));
	}

	@Test
	public void initsShowsWhatItIsGivenAndATapReachesThePolygon() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final MapView mv = new MapView(activity);
		mv.init(new DefaultMap() {
			@Override
			public PreInitStruct preInit(PreInitStruct pis) {
				return MapViewTest.testArea(pis, "test3d");
			}

			@Override
			public void onInit() {
				inits++;
				MapView.LMap lMap = mv.getLMap();
				// Four lon/lat corners of a 0.01 by 0.01 degree square, later converted to world
				// coordinates.
				double[] area = { 114.20, 33.69, 114.21, 33.69, 114.21, 33.70, 114.20, 33.70 };
				polygon = lMap.getPolygons().createPolygon(
						PolygonUtil.newPolygonPoints(lMap.getMap().map2World2f(area), 1), Color.RED, Color.BLACK, false);
				// a second polygon over the same ground: one tap clicks both
				under = lMap.getPolygons().createPolygon(
						PolygonUtil.newPolygonPoints(lMap.getMap().map2World2f(area), 1), Color.GREEN, Color.BLACK, false);
				MapPolygons.OnClickListener listener = new MapPolygons.OnClickListener() {
					@Override
					public void onClick(MapPolygons.Polygon p, PointUtil mps) {
						clicked.add(p);
					}
				};
				polygon.setOnClickListener(listener, Color.BLUE, Color.BLACK);
				under.setOnClickListener(listener, Color.BLUE, Color.BLACK);
				lMap.getPolygons().refreshPolygons(new ArrayList<MapPolygons.Polygon>(Arrays.asList(polygon, under)));
				double[] building = { 114.203, 33.693, 114.205, 33.693, 114.205, 33.695, 114.203, 33.695 };
				model = lMap.getModels().createModel(
						PolygonUtil.newPolygonPoints(lMap.getMap().map2World2f(building), 1), 0.002f, Color.GRAY, Color.BLACK, true);
				lMap.getModels().refreshModels(Collections.singletonList(model));
				label = lMap.getControls().createLabel("图书馆", lMap.getMap().map2World2f(new double[] { 114.208, 33.698 }),
						Color.BLACK, Color.WHITE, 12f, false);
				label.setOnClickListener(new MapControls.OnLabelClickListener() {
					@Override
					public void onClick(MapControls.Label l) {
						labelClicked = l;
					}
				}, Color.WHITE, Color.BLACK);
				lMap.getControls().refreshLabels(Collections.singletonList(label));
				// Scale 8 and centre 114.205, 33.695 put the middle of the square at the middle of
				// the view.
				lMap.setScale(8);
				lMap.setCenter(new double[] { 114.205, 33.695 });
			}
		}, MapView.MAP_TYPE_3D);
		activity.setContentView(mv);

		// Beyond onInit having run, this also requires a positive colorLength on both the polygon
		// and the model before anything is drawn or tapped.
		assertTrue(AppRun.waitFor(() -> inits == 1 && polygon.colorLength > 0 && model.colorLength > 0));
		assertEquals(1, inits);

		// the overlay draws the label just above where the projector puts its point; a tap there reaches it
		mv.draw(new Canvas(Bitmap.createBitmap(mv.getWidth(), mv.getHeight(), Bitmap.Config.ARGB_8888)));
		// Taps 8 pixels above the label's world point.
		tapAt(mv, label.world, 8);
		assertTrue(AppRun.waitFor(() -> labelClicked == label));

		// 114.201, 33.699 lies inside the square (114.20 to 114.21, 33.69 to 33.70). It is outside
		// the model (114.203 to 114.205, 33.693 to 33.695) and away from the label at 114.208,
		// 33.698.
		tapAt(mv, mv.getLMap().getMap().map2World2f(new double[] { 114.201, 33.699 }), 0);
		assertTrue(AppRun.waitFor(() -> clicked.size() == 2));
		// Compared as sets, so either listener may fire first. Together with the size of 2, this
		// proves each polygon was reported exactly once.
		assertEquals(new HashSet<MapPolygons.Polygon>(Arrays.asList(polygon, under)), new HashSet<MapPolygons.Polygon>(clicked));
	}
}
