/*
 * Checks DiTuXuanDianActivity for both the "start" and "end" flag. Each pass opens the activity
 * with that flag, waits until its park data has loaded with polygons, draws a frame into a bitmap,
 * and taps a fixed lon/lat. It then expects exactly one label with the flag's text, taps that
 * label's left button, and expects the activity to finish with the tapped point stored in
 * ApplicationData. Native graphics mode makes the drawing into a real bitmap run.
 */
package com.zalmevex.zksf.view.natives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.zalmevex.mapview.MapView;
import com.zalmevex.zksf.AppRun;
import com.zalmevex.zksf.model.app.ApplicationData;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** Picking a route's start or end on the map: a tap shows its label, the label's button takes the point. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiTuXuanDianActivityTest {

	@Test
	public void aTapShowsTheStartOrEndLabelAndItsButtonTakesThePoint() throws Exception {
		AppRun.server();
		for (String flag : new String[] { "start", "end" }) {
			// as ShouSuoActivity opens it
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiTuXuanDianActivity.class);
			intent.putExtra("flag", flag);
			DiTuXuanDianActivity pick = Robolectric.buildActivity(DiTuXuanDianActivity.class, intent).setup().get();
			MapView mv = pick.tmv.getMapview();
			// Polls until parkDatas exists and has stopped running; the polygon check then ensures
			// the map has content under the tap.
			assertTrue(AppRun.waitFor(() -> pick.tmv.parkDatas != null && !pick.tmv.parkDatas.isRunning()));
			assertFalse(pick.tmv.parkDatas.getShowPolygons().isEmpty());

			double[] place = { 114.6785, 33.6350 };
			mv.draw(new Canvas(Bitmap.createBitmap(mv.getWidth(), mv.getHeight(), Bitmap.Config.ARGB_8888)));
			// map2World2f turns the lon/lat pair into world coordinates, which AppRun.tapMap
			// takes.
			AppRun.tapMap(mv, mv.getLMap().getMap().map2World2f(place));
			// labels is a private field of the map controls, so it is read by reflection.
			List<?> labels = ReflectionHelpers.getField(mv.getLMap().getControls(), "labels");
			assertEquals(1, labels.size());
			assertEquals(flag.equals("start") ? "起点" : "终点", ReflectionHelpers.getField(labels.get(0), "text"));

			// The label is drawn again before its leftRect is read, so the rect tapped is the one
			// from the latest draw.
			mv.draw(new Canvas(Bitmap.createBitmap(mv.getWidth(), mv.getHeight(), Bitmap.Config.ARGB_8888)));
			RectF button = ReflectionHelpers.getField(labels.get(0), "leftRect");
			AppRun.tap(mv, button.centerX(), button.centerY());
			assertTrue(pick.isFinishing());
			// The LAT field is compared with place[0], the 114.x value, and the LON field with
			// place[1].
			String x = flag.equals("start") ? ApplicationData.SOUSUO_RESULT_startLAT : ApplicationData.SOUSUO_RESULT_endLAT;
			String y = flag.equals("start") ? ApplicationData.SOUSUO_RESULT_startLON : ApplicationData.SOUSUO_RESULT_endLON;
			assertEquals(place[0], Double.parseDouble(x), 1e-4);
			assertEquals(place[1], Double.parseDouble(y), 1e-4);
		}
		// Checked after the loop because each pass sets only the name for its own flag.
		assertEquals("起点已选定", ApplicationData.SOUSUO_RESULT_startNAME);
		assertEquals("终点已选定", ApplicationData.SOUSUO_RESULT_endNAME);
	}
}
