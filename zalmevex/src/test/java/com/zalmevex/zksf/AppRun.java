package com.zalmevex.zksf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zalmevex.mapview.MapView;
import com.zalmevex.stubs.server.CampusServer;
import com.zalmevex.zksf.model.app.ApplicationData;
import com.zalmevex.zksf.view.mainTab.MainTabActivity;

import java.util.ArrayList;
import java.util.List;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Runs the app as the program joins it: the campus server stand-in on loopback with the app's
 * settings pointed at it, the main looper turned while the app's threads work, and each screen
 * built from the intent the previous one started.
 */
public final class AppRun {
	private static CampusServer server;

	private AppRun() {
	}

	/** Starts the server stand-in once for the run and points the app's servers at it. */
	public static CampusServer server() throws Exception {
		if (server == null) {
			server = new CampusServer(0);
			server.start();
		}
		String base = server.getBaseUrl();
		ApplicationData.BASE_BASE_URL = base;
		ApplicationData.VALIDATE_BASE_URL = base + "yxxt/xtwh";
		ApplicationData.STUINFO_BASE_URL = base + "yxxt/xtwh";
		ApplicationData.TILE_BASE_URL = base.substring(0, base.length() - 1);
		return server;
	}

	/** True when no thread is held in Thread.join by the app's code, as a worker joined to itself is. */
	public static boolean noWorkerJoinsItself() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			boolean join = false;
			for (StackTraceElement f : stack) {
				join |= f.getClassName().equals(Thread.class.getName()) && f.getMethodName().equals("join");
				if (join && f.getClassName().startsWith("com.zalmevex.zksf.")) {
					return false;
				}
			}
		}
		return true;
	}

	/** Turns the main looper until the condition holds; false after ten seconds. */
	public static boolean waitFor(BooleanSupplier condition) {
		return waitFor(condition, false);
	}

	/**
	 * As waitFor, with the clock going on 20 ms a turn, so that delayed messages come due: the
	 * map's animations (MapView's animator steps every 30 ms of the clock) run to their end.
	 */
	public static boolean waitWithClock(BooleanSupplier condition) {
		return waitFor(condition, true);
	}

	private static boolean waitFor(BooleanSupplier condition, boolean clock) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			if (clock) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			} else {
				shadowOf(Looper.getMainLooper()).idle();
			}
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Opens MainTabActivity with the "item" extra as BaseMapActivity does and builds the screen of
	 * the tab it shows from that tab's intent (Robolectric's TabHost keeps the intent, starts nothing).
	 */
	public static <T extends Activity> T tab(String item, Class<T> type) throws ClassNotFoundException {
		TabActivity tabs = Robolectric.buildActivity(MainTabActivity.class,
				new Intent().putExtra("item", item)).setup().get();
		Intent intent = shadowOf(shadowOf(tabs.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(type),
				intent).setup().get();
	}

	/** The text of each row a list shows on screen (a row's first view is its text). */
	public static List<String> rows(AbsListView list) {
		waitFor(() -> !list.isLayoutRequested());
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			texts.add(((TextView) ((ViewGroup) list.getChildAt(i)).getChildAt(0)).getText().toString());
		}
		return texts;
	}

	/** Taps the row that shows text, as a finger would. */
	public static void tap(AbsListView list, String text) {
		int i = rows(list).indexOf(text), position = list.getFirstVisiblePosition() + i;
		if (i < 0) {
			throw new AssertionError("no row shows " + text);
		}
		list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
	}

	/** Taps the map where its projector puts the world point. */
	public static void tapMap(MapView mv, float[] world) {
		float[] screen = new float[2];
		ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(mv, "projector"), "world2f2ScrPoints",
				ClassParameter.from(float[].class, world), ClassParameter.from(float[].class, screen));
		tap(mv, screen[0], screen[1]);
	}

	/** A quick tap (down, up) at the view's pixel. */
	public static void tap(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Waits for the screen that {@code from} starts and builds it, or returns null. */
	public static Activity next(Activity from) {
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		if (started[0] == null || started[0].getComponent() == null) {
			return null;
		}
		try {
			Class<? extends Activity> type = Class.forName(started[0].getComponent().getClassName())
					.asSubclass(Activity.class);
			return Robolectric.buildActivity(type, started[0]).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
