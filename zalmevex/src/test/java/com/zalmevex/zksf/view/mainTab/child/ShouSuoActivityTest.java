/*
 * Tests the place picker that the route screen opens for its start or end field. open() refills
 * the classify cache through StartActivity, builds NavigateActivity, clicks the given field and
 * takes the picker that the click started. A pick from the start field fills the
 * SOUSUO_RESULT_start values, and a pick from the end field fills the end values. Either pick
 * finishes the picker. The map button passes the same field's flag on to DiTuXuanDianActivity.
 */
package com.zalmevex.zksf.view.mainTab.child;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.zalmevex.zksf.AppRun;
import com.zalmevex.zksf.R;
import com.zalmevex.zksf.model.app.ApplicationData;
import com.zalmevex.zksf.view.natives.DiTuXuanDianActivity;
import com.zalmevex.zksf.view.natives.NavigateActivity;
import com.zalmevex.zksf.view.start.StartActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShouSuoActivityTest {
	private ShouSuoActivity picker;
	private ExpandableListView list;

	/** Opens the picker from the route screen's start or end field, once the classify list is cached. */
	private void open(int field) throws Exception {
		AppRun.server();
		// Cleared so that the StartActivity run on the next line refills the cache this picker
		// reads.
		ApplicationData.parentData.clear();
		AppRun.next(Robolectric.buildActivity(StartActivity.class).setup().get());
		NavigateActivity navigate = Robolectric.buildActivity(NavigateActivity.class).setup().get();
		navigate.findViewById(field).performClick();
		picker = (ShouSuoActivity) AppRun.next(navigate);
		list = picker.findViewById(R.id.sousuo_expandableListView1fdf);
		// The rows appear after the picker is built, so open() returns only once the list has at
		// least one.
		assertTrue(AppRun.waitFor(() -> list.getChildCount() > 0));
	}

	@Test
	public void startPickFromTheListFillsTheStart() throws Exception {
		open(R.id.navigate_rl_rl_lin_editText1);
		AppRun.tap(list, "校园服务");
		AppRun.tap(list, "银行");
		assertEquals("银行", ApplicationData.SOUSUO_RESULT_startNAME);
		// The coordinates are strings in ApplicationData and are compared as numbers within 1e-6.
		assertEquals(114.6783, Double.parseDouble(ApplicationData.SOUSUO_RESULT_startLAT), 1e-6);
		assertEquals(33.6342, Double.parseDouble(ApplicationData.SOUSUO_RESULT_startLON), 1e-6);
		assertTrue(picker.isFinishing());
	}

	@Test
	public void endSearchShowsMatchesOrTheHintAndAPickFillsTheEnd() throws Exception {
		open(R.id.navigate_tteditText2);
		EditText field = picker.findViewById(R.id.editText1_neirong_shoude);
		// One field goes through three cases in order: blank gives the error, an unknown place
		// gives the hint, and a known one gives two canteens.
		field.setText(" ");
		picker.findViewById(R.id.sousuo_butuddbutton1).performClick();
		assertEquals("请输入搜索关键字", field.getError().toString());
		field.setText("游泳馆");
		picker.findViewById(R.id.sousuo_butuddbutton1).performClick();
		assertTrue(AppRun.waitFor(() -> "暂无您想要的内容...".equals(String.valueOf(field.getHint()))));
		field.setText("食堂");
		picker.findViewById(R.id.sousuo_butuddbutton1).performClick();
		assertTrue(AppRun.waitFor(() -> AppRun.rows(list).equals(Arrays.asList("搜索结果:", "第一食堂", "第二食堂"))));
		// each search's thread ends
		assertTrue(AppRun.waitFor(AppRun::noWorkerJoinsItself));
		// The tap comes after the search threads end, so no late result can rebuild the list under
		// it.
		AppRun.tap(list, "第二食堂");
		assertEquals("第二食堂", ApplicationData.SOUSUO_RESULT_endNAME);
		// Only the leading digits are checked for the end coordinates, which places the pick near
		// the other campus points.
		assertTrue(ApplicationData.SOUSUO_RESULT_endLAT.startsWith("114.6"));
		assertTrue(ApplicationData.SOUSUO_RESULT_endLON.startsWith("33.6"));
		assertTrue(picker.isFinishing());
	}

	@Test
	public void mapButtonOpensTheMapPickerWithTheSameFlag() throws Exception {
		open(R.id.navigate_tteditText2);
		picker.findViewById(R.id.button1_kaishisouhoude_sear).performClick();
		Intent started = shadowOf(picker).getNextStartedActivity();
		assertEquals(DiTuXuanDianActivity.class.getName(), started.getComponent().getClassName());
		// The picker was opened from the end field, so the map picker receives the flag "end".
		assertEquals("end", started.getStringExtra("flag"));
	}
}
