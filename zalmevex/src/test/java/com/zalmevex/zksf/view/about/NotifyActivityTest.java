/*
 * Checks the notice list's paging and then a notice's page. The list is opened from the
 * user-center tab and loads a first page of 10. Scrolling to the end asks for further pages until
 * the server's 23 notices are all listed. Tapping a notice opens WebActivity, whose loaded URL is
 * then fetched over HTTP and checked for the notice's heading. drag imitates a finger fling so the
 * list's own scroll handling decides when to load.
 */
package com.zalmevex.zksf.view.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zalmevex.zksf.AppRun;
import com.zalmevex.zksf.R;
import com.zalmevex.zksf.model.app.ApplicationData;
import com.zalmevex.zksf.view.mainTab.child.UserCenterActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NotifyActivityTest {

	/** Drags the list up by most of its height, as a finger would, and lets it settle. */
	private static void drag(ListView list) {
		// All event times are offsets from t, so the list sees one gesture lasting a second.
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f, y = list.getHeight() - 10;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			// For a list 500 px high, y starts at 490 and each of the ten moves goes up by (490 -
			// 20) / 10 = 47 px, so step 10 ends at 20, where ACTION_UP is sent.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, y - i * (y - 20) / 10, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, 20, 0));
		// Idling the main looper for two seconds lets the fling finish and lets any scroll
		// callbacks posted to it run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void pagesLoadOnScrollUntilTheLastAndAnItemOpensItsPage() throws Exception {
		AppRun.server();
		UserCenterActivity user = AppRun.tab("4", UserCenterActivity.class);
		user.findViewById(R.id.tongzhizhongxin).performClick();
		NotifyActivity notify = (NotifyActivity) AppRun.next(user);
		ListView list = notify.findViewById(R.id.listView1);
		View loading = notify.findViewById(R.id.textView2_jiazaizhong_toast);
		assertTrue(AppRun.waitFor(() -> list.getCount() == 10));
		assertEquals("客户端使用说明", AppRun.rows(list).get(0));
		// with the last row in view, further scroll-state changes before the answer ask for no more
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		// Reports first visible row 0, 10 visible and 10 in total, which puts the last row in view
		// without any real scrolling.
		scroll.onScroll(list, 0, 10, 10);
		for (int i = 0; i < 3; i++) {
			scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		}
		assertTrue(AppRun.waitFor(() -> list.getCount() >= 20 && loading.getVisibility() == View.GONE));
		// The sleep and idle give any extra request time to arrive and be posted, so a count of
		// exactly 20 shows that the three state changes loaded a single page.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(20, list.getCount());
		// 23 notices: pages of 10, 10 and 3, then the server has no more.
		for (int i = 0; i < 8; i++) {
			drag(list);
			assertTrue(AppRun.waitFor(() -> loading.getVisibility() == View.GONE));
		}
		assertEquals(23, list.getCount());

		AppRun.tap(list, "2015级新生入学须知");
		Intent page = shadowOf(notify).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
		// The tapped notice is opened by its id, 1, on the same base URL.
		assertEquals(ApplicationData.BASE_BASE_URL + "/notify!view?id=1", page.getStringExtra("url"));
		WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
		// fetched as a browser sends it: the request target begins with "//"
		URL url = new URL(shadowOf((WebView) web.findViewById(R.id.webView1)).getLastLoadedUrl());
		assertTrue(url.getFile().startsWith("//"));
		// A real connection to the server proves that a URL of that form is served, not just that
		// it is loaded.
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		assertEquals(200, c.getResponseCode());
		assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("<h3>2015级新生入学须知</h3>"));
	}
}
