/*
 * Robolectric tests of SwClassifyActivity's expandable list of places. At startup the list shows
 * three groups with fixed child counts. The search button does one of three things: it flags an
 * empty field, it narrows the list to the matching children, or, after a search, it leaves the
 * shown results in place on an empty keyword. Picking a child writes that place into
 * ApplicationData's static fields and finishes the activity. setUp builds a fresh activity for
 * each test, and rows are read by asking the adapter to build them.
 */
package com.zalmevex.zksf.view.mainTab.child;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zalmevex.zksf.AppRun;
import com.zalmevex.zksf.R;
import com.zalmevex.zksf.model.app.ApplicationData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwClassifyActivityTest {
	private SwClassifyActivity classify;
	private ExpandableListView list;

	@Before
	public void setUp() throws Exception {
		AppRun.server();
		classify = Robolectric.buildActivity(SwClassifyActivity.class).setup().get();
		list = classify.findViewById(R.id.expandableListView1_map_search);
	}

	/**
	 * Casts the view found under id to TextView, so a wrong or missing id fails the test with a
	 * cast or null-pointer exception instead of an assertion.
	 */
	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsTheThreeGroupsOfGroupTxt() {
		ExpandableListAdapter a = list.getExpandableListAdapter();
		// Parallel arrays indexed by group position g: name, child count and first child of each
		// group, 13 children in all.
		String[] groups = { "党群部门", "行政部门", "教学院系" };
		int[] sizes = { 4, 4, 5 };
		String[] first = { "党委办公室", "校长办公室", "文学院" };
		assertEquals(3, a.getGroupCount());
		for (int g = 0; g < 3; g++) {
			// A null convertView makes the adapter inflate a new row for each call, so no row is
			// reused between groups.
			assertEquals(groups[g], text(a.getGroupView(g, false, null, list), R.id.textView1_swparent_xinxi));
			assertEquals(sizes[g], a.getChildrenCount(g));
			assertEquals(first[g], text(a.getChildView(g, 0, false, null, list), R.id.textView1_child_xinxi));
		}
	}

	@Test
	public void searchListsTheMatchesAndAPickSetsThePlaceAndCloses() {
		EditText keyword = classify.findViewById(R.id.secjnfkjewrn_shurukuang);
		// Clicking with the field still empty must set an error on the EditText instead of
		// searching.
		classify.findViewById(R.id.button1_jnrjewkqbnmsbdnasbd).performClick();
		assertEquals("请输入搜索内容！", keyword.getError().toString());

		keyword.setText("学院");
		classify.findViewById(R.id.button1_jnrjewkqbnmsbdnasbd).performClick();
		ExpandableListAdapter a = list.getExpandableListAdapter();
		// Matching the keyword leaves a single group of five children, the same count the third
		// group has unfiltered.
		assertEquals(1, a.getGroupCount());
		assertEquals(5, a.getChildrenCount(0));
		assertEquals("数学与统计学院", text(a.getChildView(0, 1, false, null, list), R.id.textView1_child_xinxi));
		assertFalse(classify.isFinishing());
		// a search with an empty field keeps the results shown
		keyword.setText("");
		classify.findViewById(R.id.button1_jnrjewkqbnmsbdnasbd).performClick();
		assertEquals(5, list.getExpandableListAdapter().getChildrenCount(0));

		// Flat positions count the group header too: position 0 is group 0, 1 is its child 0, and
		// 2 is its child 1, the same row checked above.
		list.performItemClick(null, 2, 0); // the second match
		// The pick copies name, lon, lat and content of that child as strings into
		// ApplicationData.
		assertEquals("数学与统计学院", ApplicationData.name);
		assertEquals("114.215", ApplicationData.lon);
		assertEquals("33.705", ApplicationData.lat);
		assertEquals("位于第二教学楼，设数学与应用数学等专业", ApplicationData.content);
		assertTrue(classify.isFinishing());
	}
}
