/*
 * Tests where StartActivity leads. On the first run it stores the classify list in shared
 * preferences "classify_data" and moves to the guide. A second run in the same test moves to
 * login. With the base URL unreachable, it still moves on to the guide.
 */
package com.zalmevex.zksf.view.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zalmevex.zksf.AppRun;
import com.zalmevex.zksf.model.app.ApplicationData;
import com.zalmevex.zksf.view.guid.GuideMainActivity;
import com.zalmevex.zksf.view.user.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	@Test
	public void cachesClassifyListThenOpensGuideOnFirstRunAndLoginAfter() throws Exception {
		AppRun.server();
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// AppRun.next returns the activity that start opens next.
		Activity first = AppRun.next(start);
		assertEquals(GuideMainActivity.class, first.getClass());
		String cached = start.getSharedPreferences("classify_data", 0).getString("data", "");
		// Passing cached as the message shows the stored text if the check fails.
		assertTrue(cached, cached.contains("\"parentData\""));

		// This run shares preferences with the first, so it is no longer a first run.
		Activity second = AppRun.next(Robolectric.buildActivity(StartActivity.class).setup().get());
		assertEquals(LoginActivity.class, second.getClass());
	}

	@Test
	public void movesOnWithTheServerDown() throws Exception {
		AppRun.server();
		// Port 9 on loopback makes requests to the base URL fail, so the guide must be reached
		// without a server reply.
		ApplicationData.BASE_BASE_URL = "http://127.0.0.1:9/";
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertEquals(GuideMainActivity.class, AppRun.next(start).getClass());
	}
}
