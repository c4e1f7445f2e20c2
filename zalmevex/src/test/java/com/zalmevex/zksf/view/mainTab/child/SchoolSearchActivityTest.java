/*
 * Tests the campus search tab against the classify list that StartActivity caches. setUp clears
 * ApplicationData.parentData and runs StartActivity through to its next screen so the list is
 * refilled. It then opens tab 3 and waits for rows. Picking a place stores its name and
 * coordinates in ApplicationData and finishes the screen. Keyword searches show either the
 * matching rows under a results header or a hint.
 */
package com.zalmevex.zksf.view.mainTab.child;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ExpandableListView;

import com.zalmevex.zksf.AppRun;
import com.zalmevex.zksf.R;
import com.zalmevex.zksf.model.app.ApplicationData;
import com.zalmevex.zksf.view.start.StartActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SchoolSearchActivityTest {
	private SchoolSearchActivity search;
	private ExpandableListView list;
	private EditText field;

	@Before
	public void setUp() throws Exception {
		AppRun.server();
		// Cleared so that the rows come from this test's StartActivity run and not from one left
		// by an earlier test.
		ApplicationData.parentData.clear();
		// StartActivity caches the classify list the screen reads.
		AppRun.next(Robolectric.buildActivity(StartActivity.class).setup().get());
		search = AppRun.tab("3", SchoolSearchActivity.class);
		list = search.findViewById(R.id.expandableListView1);
		field = search.findViewById(R.id.editText1_shurukuang);
		// The list fills after the screen is built, so the test waits until at least one row
		// exists.
		assertTrue(AppRun.waitFor(() -> list.getChildCount() > 0));
	}

	private void search(String text) {
		field.setText(text);
		search.findViewById(R.id.search_button1).performClick();
	}

	@Test
	public void cachedListShowsByGroupAndAPickSetsThePlace() {
		assertEquals(Arrays.asList("教学场所", "办公机构", "学生生活", "校园服务", "校园景观"), AppRun.rows(list));
		// The first tap expands the group, and the second picks a place inside it.
		AppRun.tap(list, "校园服务");
		AppRun.tap(list, "财务处");
		assertEquals("财务处", ApplicationData.name);
		assertEquals(114.67719, Double.parseDouble(ApplicationData.lat), 1e-5);
		assertEquals(33.6360, Double.parseDouble(ApplicationData.lon), 1e-5);
		assertTrue(search.isFinishing());
	}

	@Test
	public void keywordSearchReadsDormAsSheAndShowsMatchesOrTheHint() {
		// A keyword containing the word for dormitory still matches the two buildings whose names
		// end in the word for dorm.
		search("1寝室");
		assertTrue(AppRun.waitFor(() -> AppRun.rows(list).equals(Arrays.asList("搜索结果:", "西苑1舍", "东苑1舍"))));
		search("游泳馆");
		// With no match, only the header row stays and the hint replaces the results.
		assertTrue(AppRun.waitFor(() -> "暂无您想要的内容...".equals(String.valueOf(field.getHint()))));
		assertEquals(Arrays.asList("搜索结果:"), AppRun.rows(list));
		// each search's thread ends
		assertTrue(AppRun.waitFor(AppRun::noWorkerJoinsItself));
	}

	@Test
	public void emptyKeywordShowsTheFieldError() {
		// A keyword that is only a space is treated as empty and gets the field error instead of a
		// search.
		search(" ");
		assertEquals("请输入搜索关键字", field.getError().toString());
	}
}
