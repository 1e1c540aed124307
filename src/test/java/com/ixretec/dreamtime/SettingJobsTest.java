/*
 * Robolectric tests of the settings screen: one logs in as user 2, checks the pay-password row,
 * the about page and log-out, and the other logs in as user 1, reads the update dialog at version
 * 1.0, then raises the server's version row to 1.1 and follows the badge and dialog to an install
 * intent. The screen fills in only after server answers, so each check that depends on one is
 * polled with await. Server rows are edited only while holding the server's lock. The two private
 * helpers find the update dialog and the badge; alert and positive are borrowed from
 * WalletJobsTest.
 */
package com.ixretec.dreamtime;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.ixretec.dreamtime.activity.LandActivity;
import com.ixretec.dreamtime.activity.LandPasswordActivity;
import com.ixretec.dreamtime.activity.SetPaypwdActivity;
import com.ixretec.dreamtime.activity.SettingActivity;
import com.ixretec.dreamtime.activity.WebServiceActivity;
import com.ixretec.dreamtime.view.BadgeView;

import org.junit.Test;

import java.io.File;
import java.util.concurrent.Callable;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings. */
public class SettingJobsTest extends AppTestBase {

	@Test
	public void settingsShowPayPasswordAboutPageAndLogOut() throws Exception {
		// User 2 has no pay password yet, so the row must read 设置支付密码 and open SetPaypwdActivity,
		// unlike user 1 in the next test, who gets LandPasswordActivity.
		login(2);
		final SettingActivity setting = open(SettingActivity.class);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return "设置支付密码".equals(text(setting, R.id.tv_revisepaypwd));
			}
		});
		click(setting, R.id.llayout_revisepaypwd);
		assertEquals(SetPaypwdActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());

		click(setting, R.id.llayout_about);
		WebServiceActivity about = follow(setting, WebServiceActivity.class);
		assertEquals("关于我们", text(about, R.id.id_base_title));
		WebView web = (WebView) about.findViewById(R.id.xieyi);
		// The about page loads a bundled asset; opening it through getAssets confirms the file
		// exists, because a missing asset throws IOException and fails the test.
		assertEquals("file:///android_asset/about_us.html", shadowOf(web).getLastLoadedUrl());
		about.getAssets().open("about_us.html").close();

		// Log-out asks for confirmation first; positive taps OK and idles the main looper so the
		// log-out work has run before the checks below.
		clickText(setting, "退出登录");
		WalletJobsTest.positive(WalletJobsTest.alert("退出之后无法实时接受推送消息，确定退出？"));
		Intent next = shadowOf(setting).getNextStartedActivity();
		assertEquals(LandActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(setting.isFinishing());
		// After log-out, push is stopped, the user id is back to -1 (the value a fresh app
		// reports) and the cached center is null.
		assertTrue(JPushInterface.isPushStopped(app()));
		assertEquals(-1, app().getUseId());
		assertNull(app().getCenter());
	}

	@Test
	public void newerVersionShowsBadgeAndDownloads() throws Exception {
		login(1);
		SettingActivity same = open(SettingActivity.class);
		// With app and server both at 1.0, the dialog shows 当前版本介绍 and no badge is added.
		assertTrue(shown(updateDialog(same).getWindow().getDecorView()).contains("当前版本介绍\n最新版本：1.0\n"));
		assertNull(badge(same));
		assertEquals("支付密码", text(same, R.id.tv_revisepaypwd));
		click(same, R.id.llayout_revisepaypwd);
		Intent change = shadowOf(same).getNextStartedActivity();
		assertEquals(LandPasswordActivity.class.getName(), change.getComponent().getClassName());
		// User 1 already has a pay password, so the row reads 支付密码 and starts LandPasswordActivity
		// with type 2.
		assertEquals(2, change.getIntExtra("type", 0));

		// Raising the version row to 1.1 under the server lock makes the next SettingActivity see
		// a newer version than the app's 1.0.
		JsonObject version = server.row("versions", "application", 0);
		synchronized (server) {
			version.addProperty("versions", "1.1");
		}
		final SettingActivity setting = open(SettingActivity.class);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return badge(setting) != null;
			}
		});
		assertEquals("有新版本", badge(setting).getText().toString());
		assertEquals("当前版本：1.0", text(setting, R.id.tv_update));
		AlertDialog update = updateDialog(setting);
		assertTrue(shown(update.getWindow().getDecorView()).contains("软件版本更新\n最新版本：1.1\n"));
		WalletJobsTest.positive(update);
		// The install intent appears only once the download has finished, so it is polled with
		// peek, which leaves it in place for getNextStartedActivity below.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(setting).peekNextStartedActivity() != null;
			}
		});
		Intent install = shadowOf(setting).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals("dreamtime.apk", apk.getName());
		// A non-zero length shows the downloaded file was actually written, not just named.
		assertTrue(apk.length() > 0);
	}

	/** Taps 检查更新 until the version (169) has answered and its dialog shows. */
	private static AlertDialog updateDialog(final SettingActivity setting) {
		// The row is tapped on every poll because a tap before the version answer shows nothing;
		// requiring 最新版本： skips any other dialog that happens to be the latest.
		await(new Callable<Boolean>() {
			public Boolean call() {
				setting.findViewById(R.id.llayout_update).performClick();
				return dialog() instanceof AlertDialog && dialog().isShowing()
						&& shown(dialog().getWindow().getDecorView()).contains("最新版本：");
			}
		});
		return (AlertDialog) dialog();
	}

	private static BadgeView badge(SettingActivity setting) {
		// The badge is looked for among the siblings of tv_update; null means no badge has been
		// attached.
		ViewGroup frame = (ViewGroup) setting.findViewById(R.id.tv_update).getParent();
		for (int i = 0; i < frame.getChildCount(); i++)
			if (frame.getChildAt(i) instanceof BadgeView)
				return (BadgeView) frame.getChildAt(i);
		return null;
	}
}
