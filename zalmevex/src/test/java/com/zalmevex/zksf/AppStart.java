package com.zalmevex.zksf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalmevex.zksf.view.guid.GuideMainActivity;
import com.zalmevex.zksf.view.start.StartActivity;
import com.zalmevex.zksf.view.user.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): the campus server stand-in comes up, StartActivity runs under Robolectric,
 * and each screen it leads to is printed with its visible text, through the first-run guide to
 * the login. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		System.out.println("campus server stand-in at " + AppRun.server().getBaseUrl());
		Activity screen = Robolectric.buildActivity(StartActivity.class).setup().get();
		while (screen != null) {
			show(screen);
			if (screen instanceof LoginActivity) {
				break;
			}
			if (screen instanceof GuideMainActivity) {
				View pages = screen.findViewById(R.id.viewpager);
				while (!screen.isFinishing()) {
					pages.performClick();
					if (!screen.isFinishing()) {
						show(screen);
					}
				}
			}
			screen = AppRun.next(screen);
		}
	}

	private static void show(Activity screen) {
		StringBuilder text = new StringBuilder();
		visibleText(screen.getWindow().getDecorView(), text);
		System.out.println("== " + screen.getClass().getSimpleName() + ":" + text);
	}

	private static void visibleText(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(" [").append(((TextView) view).getText().toString().replace('\n', ' ')).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				visibleText(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}
}
