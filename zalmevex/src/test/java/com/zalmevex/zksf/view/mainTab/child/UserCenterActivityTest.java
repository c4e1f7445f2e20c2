/*
 * Robolectric tests of UserCenterActivity as a logged-in student sees it. setUp logs in through
 * LoginActivity with a known account and waits until login has started its next activity. Only
 * then does it open the center as tab "4" through AppRun.tab. One test reads the profile text
 * views, and the other clicks three entries and checks the intents they start, in click order.
 */
package com.zalmevex.zksf.view.mainTab.child;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zalmevex.zksf.AppRun;
import com.zalmevex.zksf.R;
import com.zalmevex.zksf.view.about.MoreActivity;
import com.zalmevex.zksf.view.about.NotifyActivity;
import com.zalmevex.zksf.view.user.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserCenterActivityTest {
	private UserCenterActivity user;

	@Before
	public void setUp() throws Exception {
		AppRun.server();
		// The center is built only after this login has completed, so its views show the student
		// of account 20150002.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_EditText01)).setText("20150002");
		((EditText) login.findViewById(R.id.login_mimaeditText1)).setText("234567");
		login.findViewById(R.id.button1login).performClick();
		// If the wait times out, setUp fails and no test in the class runs.
		assertTrue(AppRun.waitFor(() -> shadowOf(login).getNextStartedActivity() != null));
		user = AppRun.tab("4", UserCenterActivity.class);
	}

	private String text(int id) {
		return ((TextView) user.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheLoggedInStudent() {
		// Every expected value belongs to the account entered in setUp; changing that account
		// changes all of them.
		assertEquals("李华", text(R.id.user_nametextView1));
		assertEquals("河南省开封市鼓楼区", text(R.id.user_roomnametextView2));
		assertEquals("410000199703050021", text(R.id.user_xuehaotextView3));
		assertEquals("20150002", text(R.id.user_zhunkaozhenghaotextView3));
		assertEquals("计算机科学与技术2015级1班", text(R.id.user_zhuanyebanjitextView3));
		assertEquals("刘老师", text(R.id.user_fudaoyuantextView3));
		assertEquals("13800000001", text(R.id.user_fudaoyuphonetextView3));
		assertEquals("西苑1舍101号房间", text(R.id.user_qinshiquyutextView3));
	}

	@Test
	public void entriesOpenTheDiallerTheNoticesAndAbout() {
		user.findViewById(R.id.fudaoyuandianhua).performClick();
		// Robolectric's getNextStartedActivity removes the intent it returns, so each later call
		// yields the intent of the next click, in order.
		Intent dial = shadowOf(user).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial URI carries the same number the counsellor phone view shows.
		assertEquals("tel:13800000001", dial.getDataString());
		user.findViewById(R.id.tongzhizhongxin).performClick();
		assertEquals(NotifyActivity.class.getName(), shadowOf(user).getNextStartedActivity().getComponent().getClassName());
		user.findViewById(R.id.user_center_guanyujian).performClick();
		assertEquals(MoreActivity.class.getName(), shadowOf(user).getNextStartedActivity().getComponent().getClassName());
	}
}
