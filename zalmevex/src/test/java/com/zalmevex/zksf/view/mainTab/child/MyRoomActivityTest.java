package com.zalmevex.zksf.view.mainTab.child;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalmevex.mapview.MapPolygons;
import com.zalmevex.mapview.MapView;
import com.zalmevex.zksf.AppRun;
import com.zalmevex.zksf.R;
import com.zalmevex.zksf.map.ui.BaseMapActivity;
import com.zalmevex.zksf.model.app.ApplicationData;
import com.zalmevex.zksf.view.user.LoginActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** My room: the rooms the student may choose, the map of the room's floor, check-in on a free bed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyRoomActivityTest {
	private static final int CHOOSABLE = Color.rgb(160, 216, 243);
	private MyRoomActivity room;
	private MapView mv;

	/** Logs in as the program does and returns the main map the login opens. */
	private static BaseMapActivity logIn(String number, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_EditText01)).setText(number);
		((EditText) login.findViewById(R.id.login_mimaeditText1)).setText(password);
		login.findViewById(R.id.button1login).performClick();
		return (BaseMapActivity) AppRun.next(login);
	}

	/** The bed polygon of the floor shown (key as the room list keys it), or null while it loads. */
	private MapPolygons.Polygon bed(String key) {
		if (room.tmv.parkDatas != null && !room.tmv.parkDatas.isRunning()) {
			for (MapPolygons.Polygon p : room.tmv.parkDatas.getRoomBedpolygons()) {
				if (key.equals(p.obj)) {
					return p;
				}
			}
		}
		return null;
	}

	/** Logs in, opens my room (the tab's intent) once the main map is up, and picks the first room. */
	private void pickFirstRoom(String number, String password, String bedKey) throws Exception {
		AppRun.server();
		ApplicationData.list2.clear();
		ApplicationData.isShowMap = false;
		BaseMapActivity main = logIn(number, password);
		assertTrue(AppRun.waitFor(() -> !ApplicationData.list2.isEmpty() && ApplicationData.isShowMap
				&& main.tmv.parkDatas != null && !main.tmv.parkDatas.isRunning()));
		room = Robolectric.buildActivity(MyRoomActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyRoomActivity.class)).setup().get();
		mv = room.tmv.getMapview();
		ListView rooms = (ListView) room.findViewById(R.id.listView1_wodeqinshi);
		assertEquals(View.VISIBLE, rooms.getVisibility());
		assertEquals(ApplicationData.list2.size(), rooms.getAdapter().getCount());

		// the room's floor loads, the map moves to the bed and the beds the student may take turn blue
		rooms.performItemClick(null, 0, 0);
		assertEquals(View.VISIBLE, room.findViewById(R.id.center_map).getVisibility());
		assertEquals("1F", ((TextView) room.findViewById(R.id.biaozhus_myroom)).getText().toString());
		assertTrue(AppRun.waitWithClock(() -> bed(bedKey) != null && bed(bedKey).normalColor == CHOOSABLE
				&& mv.getLMap().getScale() > 25));
		double x = Double.parseDouble(ApplicationData.list2.get(0).getLat());
		assertTrue(AppRun.waitWithClock(() -> Math.abs(mv.getLMap().getCenterLonLat()[0] - x) < 1e-5));
	}

	@Test
	public void aFreeBedChecksInAndBecomesTheStudentsRoom() throws Exception {
		pickFirstRoom("20150004", "456789", "东苑东苑1舍1012");
		assertEquals("东苑1舍 101号房间 2号床位  - 1F", ApplicationData.list2.get(0).getData());

		// a tap on the bed (below its centre, clear of the room's label) gives the label with the check-in button
		float[] region = ReflectionHelpers.getField(bed("东苑东苑1舍1012"), "region");
		mv.draw(new Canvas(Bitmap.createBitmap(mv.getWidth(), mv.getHeight(), Bitmap.Config.ARGB_8888)));
		AppRun.tapMap(mv, new float[] { (region[0] + region[2]) / 2, region[1] + (region[3] - region[1]) / 5 });
		List<?> labels = ReflectionHelpers.getField(mv.getLMap().getControls(), "labels");
		assertTrue(AppRun.waitFor(() -> labels.size() == 1
				&& "东苑1舍2下号床位".equals(ReflectionHelpers.getField(labels.get(0), "text"))));
		mv.draw(new Canvas(Bitmap.createBitmap(mv.getWidth(), mv.getHeight(), Bitmap.Config.ARGB_8888)));
		RectF button = ReflectionHelpers.getField(labels.get(0), "rightRect");
		AppRun.tap(mv, button.centerX(), button.centerY());
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确实要入住  东苑1舍 101号房间  2下号床位吗？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		View mine = room.findViewById(R.id.wodeqinshi);
		assertTrue(AppRun.waitFor(() -> mine.getVisibility() == View.VISIBLE));
		assertEquals("东苑1舍 101号房间",
				((TextView) room.findViewById(R.id.textView1_wodeqisnhi_mingcheng)).getText().toString());
		assertEquals(View.GONE, room.findViewById(R.id.listView1_wodeqinshi).getVisibility());
		// the check-in and recolouring threads end
		assertTrue(AppRun.waitFor(AppRun::noWorkerJoinsItself));

		// the server keeps it: logging in again finds the student housed there
		BaseMapActivity again = logIn("20150004", "456789");
		assertTrue(ApplicationData.isRuZhu);
		assertEquals("东苑1舍101号房间", ApplicationData.My_RuZhu_FangJian);
		// its map load ends here, not in the next test's set-up
		assertTrue(AppRun.waitFor(() -> again.tmv.parkDatas != null && !again.tmv.parkDatas.isRunning()));
	}

	@Test
	public void explanationPopupAndFloorChooser() throws Exception {
		pickFirstRoom("20150001", "123456", "西苑西苑1舍1013");

		room.findViewById(R.id.button1_shuoming).performClick();
		PopupWindow explanation = shadowOf(room.getApplication()).getLatestPopupWindow();
		assertTrue(explanation.isShowing());
		explanation.getContentView().performClick();
		assertFalse(explanation.isShowing());

		room.findViewById(R.id.biaozhus_myroom).performClick();
		PopupWindow floors = shadowOf(room.getApplication()).getLatestPopupWindow();
		floors.getContentView().findViewById(R.id.floor_3).performClick();
		assertFalse(floors.isShowing());
		assertEquals("3F", ((TextView) room.findViewById(R.id.biaozhus_myroom)).getText().toString());
		assertTrue(AppRun.waitWithClock(() -> bed("西苑西苑1舍3011") != null && bed("西苑西苑1舍3011").normalColor == CHOOSABLE));
	}
}
