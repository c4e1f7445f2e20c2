/*
 * Tests the sign-up steps screen: a step's detail toggling, and a step's navigate button turning
 * into a route broadcast for the map. fromLogin reaches the screen through LoginActivity's sign-up
 * entry. navigate clicks a step's button, checks the confirmation question and accepts it.
 * shownMessage returns the latest alert dialog's text only while it is showing. With the server
 * unreachable, the test expects the no-route message and no new broadcast.
 */
package com.zalmevex.zksf.view.mainTab.child;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.zalmevex.zksf.AppRun;
import com.zalmevex.zksf.R;
import com.zalmevex.zksf.model.app.ApplicationData;
import com.zalmevex.zksf.view.user.LoginActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {

	/** Opens the steps from the login screen's sign-up entry. */
	private static SignUpActivity fromLogin() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// This entry leads to the same screen that tab 1 shows in the detail test.
		login.findViewById(R.id.login_radioButton1_baomingliucheng).performClick();
		return (SignUpActivity) AppRun.next(login);
	}

	/** Clicks a step's navigate button and confirms the question. */
	private static void navigate(SignUpActivity signUp, int button, String question) {
		signUp.findViewById(button).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(question, shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static String shownMessage() {
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		return shown != null && shown.isShowing() ? String.valueOf(shadowOf(shown).getMessage()) : null;
	}

	@Test
	public void stepDetailShowsAndHides() throws Exception {
		AppRun.server();
		SignUpActivity signUp = AppRun.tab("1", SignUpActivity.class);
		View detail = signUp.findViewById(R.id.cauwu_text);
		assertEquals(View.GONE, detail.getVisibility());
		// The same button shows the detail and then hides it again.
		signUp.findViewById(R.id.caiwujiaofei).performClick();
		assertEquals(View.VISIBLE, detail.getVisibility());
		signUp.findViewById(R.id.caiwujiaofei).performClick();
		assertEquals(View.GONE, detail.getVisibility());
	}

	@Test
	public void navigateAsksThenHandsTheRouteToTheMap() throws Exception {
		AppRun.server();
		SignUpActivity signUp = fromLogin();
		navigate(signUp, R.id.daohang_2, "您确定要导航到[财务缴费]处吗?");
		// The screen finishes only after the route comes back from the server, so the test waits
		// for that.
		assertTrue(AppRun.waitFor(signUp::isFinishing));
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The newest broadcast is the one this navigation sent.
		Intent route = sent.get(sent.size() - 1);
		assertEquals(ApplicationData.MAP_SEARCH_TO_MOVE2, route.getAction());
		assertEquals("luxian", route.getStringExtra("result"));
		String points = route.getStringExtra("points");
		// points is a comma-joined list of longitude,latitude pairs with a trailing comma. It must
		// begin with the start pair and end with the end pair.
		assertTrue(points, points.startsWith("114.676992650372,33.633913232477,"));
		assertTrue(points, points.endsWith(",114.677190145635,33.6359955968558,"));
		// With the trailing empty piece dropped, two endpoints alone split into 4 pieces, so more
		// than 4 means the route has points in between.
		assertTrue(points, points.split(",").length > 4);
	}

	@Test
	public void unreachableServerShowsNoRoute() throws Exception {
		AppRun.server();
		// Points the base URL at a local address where no route request can succeed.
		ApplicationData.BASE_BASE_URL = "http://127.0.0.1:9/";
		SignUpActivity signUp = fromLogin();
		// Counts broadcasts first, so that the last assertion shows the failed request sent none.
		int before = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
		navigate(signUp, R.id.daohang_1, "您确定要导航到[统一报到]处吗?");
		assertTrue(AppRun.waitFor(() -> "暂无导航路线!".equals(shownMessage())));
		assertEquals(before, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
	}
}
