/*
 * Drives the feedback form reached from the user-center tab through the about screen and checks
 * both its field validation and its submission. setUp follows that click chain with AppRun and
 * keeps the content and contact fields, and send fills both and presses submit. One test checks
 * the inline errors for blank input. The other checks that a filled form shows the success toast,
 * finishes the activity and appears as the CampusServer's newest feedback entry.
 */
package com.zalmevex.zksf.view.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.zalmevex.stubs.server.CampusServer;
import com.zalmevex.zksf.AppRun;
import com.zalmevex.zksf.R;
import com.zalmevex.zksf.view.mainTab.child.UserCenterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IdeaActivityTest {
	private CampusServer server;
	private IdeaActivity idea;
	private EditText content;
	private EditText contact;

	@Before
	public void setUp() throws Exception {
		server = AppRun.server();
		UserCenterActivity user = AppRun.tab("4", UserCenterActivity.class);
		user.findViewById(R.id.user_center_guanyujian).performClick();
		MoreActivity more = (MoreActivity) AppRun.next(user);
		more.findViewById(R.id.yijianfankui).performClick();
		idea = (IdeaActivity) AppRun.next(more);
		content = idea.findViewById(R.id.editText1etyijian);
		contact = idea.findViewById(R.id.editText1lianxifangshi);
	}

	private void send(String text, String phone) {
		content.setText(text);
		contact.setText(phone);
		idea.findViewById(R.id.button1tijiao).performClick();
	}

	@Test
	public void emptyContactOrContentShowsTheFieldError() {
		// A contact of a single space still gets the contact error, so whitespace counts as empty.
		send("地图很好用", " ");
		assertEquals("请输入您的联系方式", contact.getError().toString());
		send("", "13900000000");
		assertEquals("请输入意见或建议", content.getError().toString());
	}

	@Test
	public void filledFormReachesTheServerAndCloses() {
		// Spaces and an ampersand in the content check that the text reaches the server unchanged.
		send("地图 很好用 & 导航准确", "qq 12345");
		// The toast only comes after the server has answered, so the test polls for it instead of
		// reading it at once.
		assertTrue(AppRun.waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(idea.isFinishing());
		// The last entry is the one this submission added. It holds content, a tab, the contact
		// and a tab, then more text, so only that prefix is compared.
		String kept = server.getFeedback().get(server.getFeedback().size() - 1);
		assertTrue(kept, kept.startsWith("地图 很好用 & 导航准确\tqq 12345\t"));
	}
}
