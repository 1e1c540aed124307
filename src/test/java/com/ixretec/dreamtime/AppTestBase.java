package com.ixretec.dreamtime;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixretec.dreamtime.tool.DreamDate;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import server.DreamServer;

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

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		if (!view.performClick())
			fail("nothing handles the click");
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
}
