package com.ixretec.dreamtime;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixretec.dreamtime.activity.LandActivity;
import com.ixretec.dreamtime.tool.DreamDate;
import com.ixretec.dreamtime.tool.SharedPreferencesTool;
import com.ixretec.dreamtime.tool.UtilsTool;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Scanner;
import java.util.concurrent.Callable;

import server.DreamServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared setup of the screen tests: the backend stand-in, started once, and waits on the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static final DreamServer server;

	static {
		try {
			server = DreamServer.start(0);
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
		System.setProperty("dreamtime.server", server.baseUrl());
	}

	@Before
	public void resetServer() {
		server.reset();
		server.received.clear();
	}

	protected DreamDate app() {
		return (DreamDate) RuntimeEnvironment.getApplication();
	}

	/** Idles the main looper until the condition holds (Volley and image replies arrive on other threads). */
	protected static void await(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call())
					return;
				if (System.currentTimeMillis() > end)
					fail("condition not met in time");
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Lets pending replies land: idles for a short while. */
	protected static void settle() {
		long end = System.currentTimeMillis() + 800;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	protected <T extends Activity> T open(Class<T> type) {
		return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	protected <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Opens the screen the given one started last, as the system would. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T follow(Activity from, Class<T> type) {
		final Activity a = from;
		await(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(a).peekNextStartedActivity() != null;
			}
		});
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (!type.getName().equals(intent.getComponent().getClassName()))
			fail("started " + intent.getComponent().getClassName() + " instead of " + type.getName());
		return open(type, intent);
	}

	protected static void assertStarted(Activity from, Class<?> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static void awaitText(final Activity activity, final int id, final String wanted) {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return wanted.equals(text(activity, id));
			}
		});
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		if (!view.performClick())
			fail("nothing handles the click");
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first view under the view, depth first, that shows exactly the text. */
	protected static View find(View view, String text) {
		return find(view, text, TextView.class);
	}

	/** The first view of the type under the view, depth first, that shows exactly the text. */
	protected static <T extends TextView> T find(View view, String text, Class<T> type) {
		if (type.isInstance(view) && text.equals(((TextView) view).getText().toString()))
			return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), text, type);
				if (found != null)
					return found;
			}
		return null;
	}

	protected static void clickText(Activity activity, String text) {
		clickText(activity.getWindow().getDecorView(), text);
	}

	protected static void clickText(View view, String text) {
		clickShown(find(view, text), text);
	}

	/** Clicks the button showing the text (a heading or title may show the same text). */
	protected static void press(Activity activity, String label) {
		clickShown(find(activity.getWindow().getDecorView(), label, Button.class), label);
	}

	private static void clickShown(View found, String text) {
		assertTrue("no view shows " + text, found != null && found.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void awaitToast(final String text) {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	protected static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Collects the text of every TextView under the view, for asserting what a screen shows. */
	protected static String shown(View view) {
		StringBuilder builder = new StringBuilder();
		collect(view, builder);
		return builder.toString();
	}

	private static void collect(View view, StringBuilder builder) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView)
			builder.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), builder);
	}

	protected static String shown(Activity activity) {
		return shown(activity.getWindow().getDecorView());
	}

	/** Fills in the login screen and taps 登录. */
	protected static void login(LandActivity land, String phone, String password) {
		type(land, R.id.id_al_phone, phone);
		type(land, R.id.id_al_passworld, password);
		press(land, "登录");
	}

	/** Logs in as the student: as LandActivity does, keeps the balance and the student centre (136). */
	protected static void login(int userId) throws Exception {
		DreamDate app = (DreamDate) RuntimeEnvironment.getApplication();
		app.setUseId(userId);
		SharedPreferencesTool.getInstance(app).setLocalString("dream_land",
				String.valueOf(server.student(userId).get("balance").getAsDouble()));
		app.setCenter(reply("{\"Command\":136,\"UserId\":" + userId + "}").toString());
	}

	/** Posts one command to the stand-in and returns its reply (the 136 centre, the 129 job types). */
	protected static JSONObject reply(String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/CommandDream.ashx").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes("UTF-8"));
		}
		try (InputStream in = c.getInputStream()) {
			String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			server.received.clear();
			return new JSONObject(text);
		}
	}

	/** The date so many days from today, as the screens and the stand-in write it. */
	protected static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	protected static void awaitCount(final ListView list, final int count) {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount()
						- list.getFooterViewsCount() == count;
			}
		});
	}

	/** Pulls the list while the stand-in cannot be reached: the error shows and the pull ends. */
	protected static void pullOffline(PullToRefreshListView view, boolean fromStart) {
		String url = UtilsTool.mxgjUrl;
		UtilsTool.mxgjUrl = "http://127.0.0.1:1/CommandDream.ashx?md5=";
		try {
			pull(view, fromStart);
			awaitToast("网络错误");
		} finally {
			UtilsTool.mxgjUrl = url;
		}
		assertFalse(view.isRefreshing());
	}

	/**
	 * Scrolls the list to that end, as a user does, then drags it down (at the top, to refresh) or up
	 * (at the end, to load more) far enough to release into the refresh.
	 */
	protected static void pull(PullToRefreshListView view, final boolean fromStart) {
		final ListView list = view.getRefreshableView();
		await(new Callable<Boolean>() {
			public Boolean call() {
				list.scrollListBy(fromStart ? -100000 : 100000);
				return fromStart ? list.getFirstVisiblePosition() == 0 : list.getLastVisiblePosition() == list.getCount() - 1;
			}
		});
		drag(view, view.getWidth() / 2, view.getHeight() / 2, (fromStart ? 1 : -1) * view.getHeight() / 3);
	}

	/** Drags a finger from (x, y) by dy over 20 moves, then lifts it. */
	protected static void drag(View view, int x, int y, int dy) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= 21; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 21 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent event = MotionEvent.obtain(t, t + i * 20, action, x, y + dy * Math.min(i, 20) / 20, 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
