/*
 * Starts ChildInfoActivity with title and detail extras, checks both text views show them and
 * checks its back button finishes it.
 */
package com.zalmevex.zksf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChildInfoActivityTest {

	@Test
	public void showsTheTitleAndDetailItIsGivenAndBackCloses() throws Exception {
		// Points the app's server URLs at the local CampusServer before any screen is built.
		AppRun.server();
		// as SanWeiActivity's label button opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChildInfoActivity.class)
				.putExtra("title", "教务处").putExtra("detail", "办公地点：行政楼二楼210室，负责课程与学籍");
		ChildInfoActivity info = Robolectric.buildActivity(ChildInfoActivity.class, intent).setup().get();
		assertEquals("教务处", ((TextView) info.findViewById(R.id.sousuo_ttttextView1_title)).getText().toString());
		assertEquals("办公地点：行政楼二楼210室，负责课程与学籍",
				((TextView) info.findViewById(R.id.textView1_childinfo_detail)).getText().toString());
		// The back button closes the screen with no further screen to check.
		info.findViewById(R.id.shousuo_gobackchildinfo).performClick();
		assertTrue(info.isFinishing());
	}
}
