/*
 * Tests LoginActivity through its two fields and login button. A correct password stores the
 * student number in "student_Info" and opens BaseMapActivity, and the worker threads of that login
 * must end. A password with & and # must still log in. A wrong password gives a toast and opens
 * nothing, and each empty field gets its own error. The last test runs StartActivity twice to
 * reach login with an update offer, confirms it, and expects UpdataService to start.
 */
package com.zalmevex.zksf.view.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.zalmevex.zksf.AppRun;
import com.zalmevex.zksf.R;
import com.zalmevex.zksf.map.ui.BaseMapActivity;
import com.zalmevex.zksf.model.app.ApplicationData;
import com.zalmevex.zksf.model.service.UpdataService;
import com.zalmevex.zksf.view.start.StartActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private LoginActivity login;

	@Before
	public void setUp() throws Exception {
		AppRun.server();
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/**
	 * Fills both fields and clicks, without waiting; each test waits or checks as it needs.
	 */
	private void logIn(String number, String password) {
		((EditText) login.findViewById(R.id.login_EditText01)).setText(number);
		((EditText) login.findViewById(R.id.login_mimaeditText1)).setText(password);
		login.findViewById(R.id.button1login).performClick();
	}

	@Test
	public void rightPasswordStoresTheStudentAndOpensTheMap() {
		logIn("20150002", "234567");
		// A one-element array lets the lambda store the intent it found, since a lambda can
		// capture only effectively final locals.
		Intent[] next = new Intent[1];
		assertTrue(AppRun.waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null));
		assertEquals(BaseMapActivity.class.getName(), next[0].getComponent().getClassName());
		// Read after the map intent appears, by which time the student number has been saved.
		assertEquals("20150002", login.getSharedPreferences("student_Info", 0).getString("usernum", ""));
		// the validation and detail requests end their threads
		assertTrue(AppRun.waitFor(AppRun::noWorkerJoinsItself));
	}

	@Test
	public void passwordWithUrlCharactersIsSentWhole() {
		// In a URL query, & would split the password and # would cut it; success shows up as the
		// stored number.
		logIn("20150005", "56&78#9");
		assertTrue(AppRun.waitFor(() -> "20150005".equals(login.getSharedPreferences("student_Info", 0).getString("usernum", ""))));
	}

	@Test
	public void wrongPasswordShowsTheError() {
		logIn("20150002", "000000");
		assertTrue(AppRun.waitFor(() -> "账号或密码有误，请重新输入！".equals(ShadowToast.getTextOfLatestToast())));
		// No activity may start after a rejected login.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void emptyFieldShowsTheFieldError() {
		// The number field is checked first; the second call fills it, so only the password error
		// is tested.
		logIn("", "234567");
		assertEquals("请输入您的准考证号", ((EditText) login.findViewById(R.id.login_EditText01)).getError().toString());
		logIn("20150002", "");
		assertEquals("请输入密码", ((EditText) login.findViewById(R.id.login_mimaeditText1)).getError().toString());
	}

	@Test
	public void newerVersionFoundAtStartIsOfferedAndConfirmStartsTheDownload() {
		// isUpdate is cleared first. The first StartActivity run goes to the guide, and the second
		// reaches login, where the update offer is the latest dialog.
		ApplicationData.isUpdate = false;
		AppRun.next(Robolectric.buildActivity(StartActivity.class).setup().get());
		Activity later = AppRun.next(Robolectric.buildActivity(StartActivity.class).setup().get());
		assertEquals(LoginActivity.class, later.getClass());
		AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("发现新版本,是否立即更新?", shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent[] service = new Intent[1];
		// getNextStartedService is polled because the download service is started after the
		// positive click, not necessarily at once.
		assertTrue(AppRun.waitFor(() -> (service[0] = shadowOf(later).getNextStartedService()) != null));
		assertEquals(UpdataService.class.getName(), service[0].getComponent().getClassName());
	}
}
