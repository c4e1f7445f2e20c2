/*
 * Exercises the about screen opened from the user-center tab: its version label, the update check,
 * the share entries and the support and feedback links. setUp clears the static
 * ApplicationData.isUpdate flag before opening the screen, so no earlier test's value reaches the
 * update flow. message() returns the latest alert dialog's text, and only while that dialog is
 * showing. The update test accepts the offer, checks that UpdataService was requested, runs that
 * service itself, then finds the install intent that points at a non-empty APK file.
 */
package com.zalmevex.zksf.view.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.zalmevex.zksf.AppRun;
import com.zalmevex.zksf.R;
import com.zalmevex.zksf.model.app.ApplicationData;
import com.zalmevex.zksf.model.service.UpdataService;
import com.zalmevex.zksf.view.mainTab.child.UserCenterActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {
	private MoreActivity more;

	@Before
	public void setUp() throws Exception {
		AppRun.server();
		ApplicationData.isUpdate = false;
		UserCenterActivity user = AppRun.tab("4", UserCenterActivity.class);
		user.findViewById(R.id.user_center_guanyujian).performClick();
		more = (MoreActivity) AppRun.next(user);
	}

	private static String message() {
		AlertDialog shown = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Returns null when no dialog exists or the latest one was dismissed, so waitFor keeps
		// polling until the offer is actually on screen.
		return shown != null && shown.isShowing() ? String.valueOf(shadowOf(shown).getMessage()) : null;
	}

	@Test
	public void showsTheVersionAndANewerOneIsOfferedAndDownloaded() {
		assertEquals("V1.0", ((TextView) more.findViewById(R.id.about_textView_version)).getText().toString());
		more.findViewById(R.id.banbengengxinbutton2).performClick();
		assertTrue(AppRun.waitFor(() -> "发现新版本,是否立即更新?".equals(message())));
		AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A one-element array lets the lambda store the intent it found, because a lambda can only
		// capture effectively final locals.
		Intent[] service = new Intent[1];
		assertTrue(AppRun.waitFor(() -> (service[0] = shadowOf(more).getNextStartedService()) != null));
		assertEquals(UpdataService.class.getName(), service[0].getComponent().getClassName());

		// Robolectric records a started service without running it, so the test creates
		// UpdataService and delivers a start command with flags 0 and start id 1.
		Robolectric.buildService(UpdataService.class).create().startCommand(0, 1);
		Application app = RuntimeEnvironment.getApplication();
		Intent[] install = new Intent[1];
		assertTrue(AppRun.waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null));
		// The install intent's data path names the downloaded file, and a length above zero shows
		// that bytes were written.
		File apk = new File(install[0].getData().getPath());
		assertTrue(apk.length() > 0);
		assertEquals("application/vnd.android.package-archive", install[0].getType());
	}

	@Test
	public void noNewerVersionSaysUpToDate() throws Exception {
		// With the installed versionCode raised to 2, the check finds nothing newer and shows the
		// up-to-date toast instead of the offer.
		shadowOf(more.getPackageManager()).getInternalMutablePackageInfo(more.getPackageName()).versionCode = 2;
		more.findViewById(R.id.more_banbenxinxi).performClick();
		assertTrue(AppRun.waitFor(() -> "当前已经是最新版本".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void shareButtonsSendTheDownloadLink() {
		// Both share entries must build the same chooser, so each is clicked and checked in turn.
		for (int id : new int[] { R.id.about_fenxiaogbutton6, R.id.ruanjianfenxiang }) {
			more.findViewById(id).performClick();
			Intent chooser = shadowOf(more).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)
					.endsWith(ApplicationData.BASE_BASE_URL + "/app!downloadApp?versioncode=1"));
		}
	}

	@Test
	public void supportOpensTheWebPageAndFeedbackItsForm() {
		more.findViewById(R.id.guanyu_jishuzhichi).performClick();
		Intent web = shadowOf(more).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertNotNull(web.getStringExtra("url"));
		more.findViewById(R.id.yijianfankui).performClick();
		assertEquals(IdeaActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
	}
}
