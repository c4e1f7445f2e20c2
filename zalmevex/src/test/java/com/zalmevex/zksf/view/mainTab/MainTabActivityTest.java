/*
 * For each item extra from "1" to "4", builds MainTabActivity and checks that the current tab's
 * content intent targets the matching screen. It then clicks a different tab button and checks
 * that the shown screen changes. SCREENS and BUTTONS are parallel arrays, so index i is both the
 * tab's button and its screen.
 */
package com.zalmevex.zksf.view.mainTab;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zalmevex.zksf.AppRun;
import com.zalmevex.zksf.R;
import com.zalmevex.zksf.view.mainTab.child.MyRoomActivity;
import com.zalmevex.zksf.view.mainTab.child.SchoolSearchActivity;
import com.zalmevex.zksf.view.mainTab.child.SignUpActivity;
import com.zalmevex.zksf.view.mainTab.child.UserCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {
	private static final Class<?>[] SCREENS = { SignUpActivity.class, MyRoomActivity.class,
			SchoolSearchActivity.class, UserCenterActivity.class };
	private static final int[] BUTTONS = { R.id.tab_item_home, R.id.tab_item_nearby, R.id.tab_item_sort,
			R.id.tab_item_more };

	/**
	 * Reads the current tab spec through two shadows and returns the class name of the activity in
	 * its content intent.
	 */
	private static String shown(MainTabActivity tabs) {
		return shadowOf(shadowOf(tabs.getTabHost()).getCurrentTabSpec()).getContentAsIntent().getComponent()
				.getClassName();
	}

	@Test
	public void itemPicksTheTabAndTheTabBarSwitches() throws Exception {
		AppRun.server();
		for (int item = 1; item <= 4; item++) {
			MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class,
					new Intent().putExtra("item", String.valueOf(item))).setup().get();
			assertEquals(SCREENS[item - 1].getName(), shown(tabs));
			// item % 4 picks the next tab's index. Item 1 clicks index 1, the second button, and
			// item 4 wraps to index 0, so every run switches away from the tab it started on.
			int other = item % 4;
			tabs.findViewById(BUTTONS[other]).performClick();
			assertEquals(SCREENS[other].getName(), shown(tabs));
		}
	}
}
