package com.ixretec.dreamtime;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixretec.dreamtime.activity.DreamActivity;
import com.ixretec.dreamtime.activity.ForgetActivity;
import com.ixretec.dreamtime.activity.LandActivity;
import com.ixretec.dreamtime.activity.LandPasswordActivity;
import com.ixretec.dreamtime.activity.RegisterActivity;
import com.ixretec.dreamtime.activity.RegisterInformationActivity;
import com.ixretec.dreamtime.activity.SetPaypwdActivity;
import com.ixretec.dreamtime.activity.SettingActivity;
import com.ixretec.dreamtime.activity.WebServiceActivity;
import com.ixretec.dreamtime.receiver.DreamTime;
import com.ixretec.dreamtime.tool.SharedPreferencesTool;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Launch, log in, register, forgotten password and the passwords under Settings. */
public class AccountJobsTest extends AppTestBase {
	private static final String PHONE = "13800000001";

	// ---------------------------------------------------------------- launch

	@Test
	public void firstRunGuidePagesWithDotsAndEntersLogin() {
		MainActivity main = open(MainActivity.class);
		await(visible(main, R.id.yingdao));
		ViewPager pager = (ViewPager) main.findViewById(R.id.guit_viewpager);
		assertEquals(4, pager.getAdapter().getCount());
		for (int page = 1; page < 4; page++) {
			swipe(pager, page);
			int[] dots = { R.id.guit_dot1, R.id.guit_dot2, R.id.guit_dot3, R.id.guit_dot4 };
			for (int j = 0; j < 4; j++)
				assertEquals("page " + page + " dot " + j, j == page ? R.drawable.profile_indicator_white
						: R.drawable.profile_indicator_black, shadowOf(((ImageView) main.findViewById(dots[j])).getDrawable()).getCreatedFromResId());
		}
		click(main, R.id.inturn_main);
		assertEquals(1, prefs().getLocalInt("dream_news", 0));
		follow(main, LandActivity.class);
		assertTrue(main.isFinishing());
		assertTrue(sent(136, 150).isEmpty());
	}

	@Test
	public void returningStudentGoesThroughCenterAndClockToHome() {
		prefs().setLocalInt("dream_news", 1);
		app().setUseId(1);
		MainActivity main = open(MainActivity.class);
		DreamActivity home = follow(main, DreamActivity.class);
		assertTrue(main.isFinishing());
		assertTrue(server.received.containsAll(Arrays.asList(129, 169)));
		assertEquals(Arrays.asList(136, 150), sent(136, 150));
		assertEquals("13800000001", app().getCenter().getPhone());
		Intent service = shadowOf(app()).getNextStartedService();
		assertEquals(DreamTime.class.getName(), service.getComponent().getClassName());
		assertEquals("20:30", service.getStringExtra("dream_clock"));
		assertEquals("20:30", prefs().getLocalString("dream_clock", "null"));
		await(shows(home, "毕业旅行去云南"));
	}

	@Test
	public void endedDreamClearsTheClockAndStartsNoService() {
		synchronized (server) {
			server.row("dreams", "dreamId", 8).addProperty("d_state", 2);
		}
		prefs().setLocalInt("dream_news", 1);
		prefs().setLocalString("dream_clock", "20:30");
		app().setUseId(1);
		follow(open(MainActivity.class), DreamActivity.class);
		assertNull(shadowOf(app()).getNextStartedService());
		assertEquals("null", prefs().getLocalString("dream_clock", "null"));
	}

	@Test
	public void newerVersionOffersDownloadOrLater() throws Exception {
		synchronized (server) {
			server.table("versions").get(0).getAsJsonObject().addProperty("versions", "2.0");
		}
		prefs().setLocalInt("dream_news", 1);
		app().setUseId(1);
		MainActivity main = open(MainActivity.class);
		AlertDialog notice = awaitAlert("以后再说");
		assertTrue(shadowOf(notice).getMessage().toString().startsWith("最新版本：2.0\n"));
		notice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		follow(main, DreamActivity.class);

		final MainActivity again = open(MainActivity.class);
		awaitAlert("下载").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		final Dialog progress = dialog();
		assertTrue(progress instanceof ProgressDialog);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(again).peekNextStartedActivity() != null;
			}
		});
		Intent install = shadowOf(again).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertFalse(progress.isShowing());
		ZipFile apk = new ZipFile(new File(install.getData().getPath()));
		assertNotNull(apk.getEntry("placeholder.txt"));
		apk.close();
	}

	// ---------------------------------------------------------------- log in

	@Test
	public void loginOpensDreamHome() {
		LandActivity land = open(LandActivity.class);
		login(land, PHONE, "123456");
		follow(land, DreamActivity.class);
		assertTrue(land.isFinishing());
		assertEquals(1, app().getUseId());
		assertEquals("128.5", prefs().getLocalString("dream_land", null));
	}

	@Test
	public void loginForACallerReturns200WithTheCenter() {
		Intent intent = new Intent(app(), LandActivity.class).putExtra("dream_lands", 1);
		final LandActivity land = open(LandActivity.class, intent);
		login(land, PHONE, "123456");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return land.isFinishing();
			}
		});
		assertEquals(200, shadowOf(land).getResultCode());
		assertEquals("张晓梦", app().getCenter().getStuName());
		assertEquals(Arrays.asList(101, 136), sent(101, 136));
		assertNull(shadowOf(land).getNextStartedActivity());
	}

	@Test
	public void loginRefusesWrongPasswordAndChecksInput() {
		LandActivity land = open(LandActivity.class);
		login(land, PHONE, "654321");
		awaitToast("手机号或密码错误");
		assertEquals(-1, app().getUseId());
		login(land, "1380000000", "123456");
		assertEquals("手机号不规范", toast());
		login(land, PHONE, "12345");
		assertEquals("密码至少六位", toast());
		settle();
		assertEquals(Arrays.asList(101), sent(101));
		assertFalse(land.isFinishing());
	}

	// ---------------------------------------------------------------- register

	@Test
	public void registerCompleteProfileThenLogIn() {
		prefs().setLocalInt("dream_news", 1);
		LandActivity land = open(LandActivity.class);
		click(land, R.id.tv_register);
		ActivityController<RegisterActivity> form = Robolectric.buildActivity(RegisterActivity.class,
				shadowOf(land).getNextStartedActivity()).setup();
		RegisterActivity register = form.get();
		type(register, R.id.id_ar_phone, "13900000009");
		click(register, R.id.id_ar_send);
		awaitToast("发送状态：验证码已发送！若长时间未收到短信，请查看短信是否被拦截。");
		click(register, R.id.id_ar_xieyi);
		Intent agreement = shadowOf(register).getNextStartedActivity();
		form.pause().stop();
		WebServiceActivity page = open(WebServiceActivity.class, agreement);
		assertEquals("注册协议", text(page, R.id.id_base_title));
		assertEquals("file:///android_asset/xieyi.html", shadowOf((WebView) page.findViewById(R.id.xieyi)).getLastLoadedUrl());
		form.restart().resume();
		assertFalse(register.isFinishing());
		type(register, R.id.id_ar_identifying, code("13900000009", 1));
		type(register, R.id.id_ar_passworld, "abc123");
		press(register, "注册");
		awaitToast("注册成功");
		RegisterInformationActivity info = follow(register, RegisterInformationActivity.class);
		int userId = app().getUseId();
		type(info, R.id.edit_name, "李新");
		click(info, R.id.edit_sex);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		click(info, R.id.edit_birth);
		Dialog birth = dialog();
		birth.findViewById(R.id.picker_sure).performClick();
		assertEquals("男", text(info, R.id.edit_sex));
		assertEquals("1994-05", text(info, R.id.edit_birth));
		press(info, "完成");
		awaitToast("资料保存成功");
		follow(follow(info, MainActivity.class), DreamActivity.class);
		JsonObject student = server.student(userId);
		assertEquals("李新", student.get("StuName").getAsString());
		assertEquals(1, student.get("StuSex").getAsInt());
		assertEquals("1994-05", student.get("birthday").getAsString());

		land = open(LandActivity.class);
		login(land, "13900000009", "abc123");
		follow(land, DreamActivity.class);
		assertEquals(userId, app().getUseId());
	}

	@Test
	public void registerChecksSendNothingAndShortPasswordIsRefused() {
		RegisterActivity register = open(RegisterActivity.class);
		type(register, R.id.id_ar_phone, "1390000000");
		click(register, R.id.id_ar_send);
		assertEquals("输入正确的手机号", toast());
		type(register, R.id.id_ar_identifying, "123456");
		type(register, R.id.id_ar_passworld, "abc123");
		press(register, "注册");
		assertEquals("请先获取验证码", toast());
		settle();
		assertTrue(sent(103, 105).isEmpty());

		type(register, R.id.id_ar_phone, PHONE);
		click(register, R.id.id_ar_send);
		awaitToast("发送状态：该手机号已注册");
		assertEquals("重新获取", text(register, R.id.id_ar_send));
		type(register, R.id.id_ar_phone, "13900000009");
		click(register, R.id.id_ar_send);
		awaitToast("发送状态：验证码已发送！若长时间未收到短信，请查看短信是否被拦截。");
		type(register, R.id.id_ar_identifying, "000000".equals(code("13900000009", 1)) ? "111111" : "000000");
		press(register, "注册");
		awaitToast("验证码错误或已失效");
		type(register, R.id.id_ar_identifying, code("13900000009", 1));
		type(register, R.id.id_ar_passworld, "");
		press(register, "注册");
		assertEquals("请输入至少六位密码", toast());
		click(register, R.id.id_ar_box);
		type(register, R.id.id_ar_passworld, "abc123");
		press(register, "注册");
		assertEquals("请勾选并阅读注册协议", toast());
		settle();
		assertEquals(Arrays.asList(105, 105, 103), sent(103, 105));
		click(register, R.id.id_ar_box);
		type(register, R.id.id_ar_passworld, "abc12");
		press(register, "注册");
		awaitToast("密码至少六位");
		assertEquals("重新获取", text(register, R.id.id_ar_send));
		assertNull(server.studentByPhone("13900000009"));
	}

	@Test
	public void profileChecksSendNothingAndSkipGoesHome() {
		prefs().setLocalInt("dream_news", 1);
		app().setUseId(1);
		RegisterInformationActivity info = open(RegisterInformationActivity.class);
		press(info, "完成");
		assertEquals(app().getString(R.string.infor_namehint), toast());
		type(info, R.id.edit_name, "李新");
		press(info, "完成");
		assertEquals(app().getString(R.string.infor_sexhint), toast());
		type(info, R.id.edit_sex, "女");
		press(info, "完成");
		assertEquals(app().getString(R.string.infor_birthhint), toast());
		settle();
		assertTrue(sent(178).isEmpty());
		assertEquals("跳过", text(info, R.id.id_base_right));
		click(info, R.id.id_base_right);
		follow(follow(info, MainActivity.class), DreamActivity.class);
	}

	// ---------------------------------------------------------------- forgotten password

	@Test
	public void forgottenPasswordIsResetThenLogsIn() {
		LandActivity land = open(LandActivity.class);
		click(land, R.id.tv_forget);
		ActivityController<ForgetActivity> form = Robolectric.buildActivity(ForgetActivity.class,
				shadowOf(land).getNextStartedActivity()).setup();
		ForgetActivity forget = form.get();
		type(forget, R.id.id_ar_phone, PHONE);
		click(forget, R.id.id_ar_send);
		awaitToast("验证码已发送");
		form.pause().stop().restart().resume();
		type(forget, R.id.id_ar_identifying, code(PHONE, 2));
		type(forget, R.id.id_ar_passworld, "654321");
		press(forget, "重置密码");
		awaitToast("密码重置成功");
		assertTrue(forget.isFinishing());
		assertEquals("654321", server.student(1).get("pwd").getAsString());
		login(land, PHONE, "654321");
		follow(land, DreamActivity.class);
		assertEquals(Arrays.asList(105, 104, 101), sent(101, 104, 105));
	}

	@Test
	public void forgottenPasswordChecks() {
		ForgetActivity forget = open(ForgetActivity.class);
		type(forget, R.id.id_ar_phone, "2380000000");
		click(forget, R.id.id_ar_send);
		assertEquals("输入正确的手机号", toast());
		type(forget, R.id.id_ar_phone, "13900000009");
		click(forget, R.id.id_ar_send);
		awaitToast("该手机号未注册");
		assertEquals("重新获取", text(forget, R.id.id_ar_send));
		type(forget, R.id.id_ar_phone, PHONE);
		click(forget, R.id.id_ar_send);
		awaitToast("验证码已发送");
		type(forget, R.id.id_ar_passworld, "654321");
		press(forget, "重置密码");
		assertEquals("请输入验证码", toast());
		type(forget, R.id.id_ar_identifying, "000000".equals(code(PHONE, 2)) ? "111111" : "000000");
		press(forget, "重置密码");
		awaitToast("验证码错误或已失效");
		type(forget, R.id.id_ar_identifying, code(PHONE, 2));
		type(forget, R.id.id_ar_passworld, "");
		press(forget, "重置密码");
		assertEquals("请输入至少六位密码", toast());
		settle();
		assertEquals(Arrays.asList(105, 105, 104), sent(104, 105));
		assertEquals("123456", server.student(1).get("pwd").getAsString());
	}

	// ---------------------------------------------------------------- passwords under Settings

	@Test
	public void settingsChangeLoginAndPayPasswordsAndSetAPayPassword() {
		app().setUseId(1);
		SettingActivity setting = open(SettingActivity.class);
		click(setting, R.id.llayout_revisepwd);
		LandPasswordActivity change = follow(setting, LandPasswordActivity.class);
		assertEquals("修改登陆密码", text(change, R.id.id_base_title));
		changePassword(change, "123456", "abcdef");
		awaitToast("密码修改成功！");
		assertTrue(change.isFinishing());
		click(setting, R.id.llayout_revisepaypwd);
		change = follow(setting, LandPasswordActivity.class);
		assertEquals("修改支付密码", text(change, R.id.id_base_title));
		changePassword(change, "123456", "654321");
		await(finishing(change));
		JsonObject student = server.student(1);
		assertEquals("abcdef", student.get("pwd").getAsString());
		assertEquals("654321", student.get("payPwd").getAsString());

		app().setUseId(2);
		setting = open(SettingActivity.class);
		await(shows(setting, "设置支付密码"));
		click(setting, R.id.llayout_revisepaypwd);
		Intent intent = shadowOf(setting).getNextStartedActivity();
		SetPaypwdActivity set = open(SetPaypwdActivity.class, intent);
		type(set, R.id.edt_al_newpassworld, "246810");
		type(set, R.id.edt_al_renewpassworld, "246810");
		press(set, "确定");
		awaitToast("支付密码设置成功");
		assertTrue(set.isFinishing());
		assertEquals(200, shadowOf(set).getResultCode());
		shadowOf(setting).receiveResult(intent, 200, shadowOf(set).getResultIntent());
		assertEquals("修改支付密码", text(setting, R.id.tv_revisepaypwd));
		assertEquals("246810", server.student(2).get("payPwd").getAsString());
	}

	@Test
	public void passwordFormChecks() {
		app().setUseId(1);
		LandPasswordActivity change = open(LandPasswordActivity.class);
		type(change, R.id.edt_al_oldpassworld, "123456");
		type(change, R.id.edt_al_newpassworld, "abcdef");
		type(change, R.id.edt_al_renewpassworld, "abcdeg");
		press(change, "确认修改");
		assertEquals("重复密码不一致", toast());
		changePassword(change, "", "abcdef");
		assertEquals("请输入原密码", toast());
		changePassword(change, "123456", "");
		assertEquals("请输入新密码", toast());
		changePassword(change, "123456", "abcde");
		assertEquals("请输入不少于六位的新密码", toast());
		settle();
		assertTrue(sent(102, 181).isEmpty());
		changePassword(change, "111111", "abcdef");
		awaitToast("原密码输入错误");
		LandPasswordActivity pay = open(LandPasswordActivity.class,
				new Intent(app(), LandPasswordActivity.class).putExtra("type", 2));
		final int toasts = ShadowToast.shownToastCount();
		changePassword(pay, "111111", "abcdef");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.shownToastCount() > toasts;
			}
		});
		assertEquals("原密码输入错误", toast());
		assertEquals(Arrays.asList(102, 181), sent(102, 181));
		assertEquals("123456", server.student(1).get("pwd").getAsString());

		app().setUseId(2);
		SetPaypwdActivity set = open(SetPaypwdActivity.class);
		String[][] cases = { { "", "" }, { "12345", "12345" }, { "123456", "" }, { "123456", "123457" } };
		int[] messages = { R.string.error_pwdempty, R.string.error_pwdshot, R.string.error_repwdempty, R.string.error_repwddiff };
		for (int i = 0; i < cases.length; i++) {
			type(set, R.id.edt_al_newpassworld, cases[i][0]);
			type(set, R.id.edt_al_renewpassworld, cases[i][1]);
			press(set, "确定");
			assertEquals(app().getString(messages[i]), toast());
		}
		settle();
		assertEquals(Arrays.asList(102, 181), sent(102, 180, 181));
	}

	// ---------------------------------------------------------------- helpers

	private SharedPreferencesTool prefs() {
		return SharedPreferencesTool.getInstance(app());
	}

	/** The given commands among those the stand-in received, in order. */
	private static List<Integer> sent(Integer... commands) {
		List<Integer> list = new ArrayList<Integer>();
		synchronized (server.received) {
			for (Integer command : server.received)
				if (Arrays.asList(commands).contains(command))
					list.add(command);
		}
		return list;
	}

	/** Pages as a swipe does: the pager settles frame by frame until it rests. */
	private static void swipe(ViewPager pager, int page) {
		final int[] state = { -1 };
		ViewPager.OnPageChangeListener watch = new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int s) {
				state[0] = s;
			}
		};
		pager.addOnPageChangeListener(watch);
		pager.setCurrentItem(page);
		for (int i = 0; i < 100 && state[0] != ViewPager.SCROLL_STATE_IDLE; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			pager.computeScroll();
		}
		pager.removeOnPageChangeListener(watch);
	}

	private static Callable<Boolean> shows(final Activity activity, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return shown(activity).contains(text);
			}
		};
	}

	private static Callable<Boolean> finishing(final Activity activity) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		};
	}

	private static Callable<Boolean> visible(final Activity activity, final int id) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return activity.findViewById(id).getVisibility() == View.VISIBLE;
			}
		};
	}

	private static AlertDialog awaitAlert(final String button) {
		await(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d.isShowing() && (button.equals(String.valueOf(d.getButton(DialogInterface.BUTTON_POSITIVE).getText()))
						|| button.equals(String.valueOf(d.getButton(DialogInterface.BUTTON_NEGATIVE).getText())));
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void changePassword(LandPasswordActivity form, String old, String password) {
		type(form, R.id.edt_al_oldpassworld, old);
		type(form, R.id.edt_al_newpassworld, password);
		type(form, R.id.edt_al_renewpassworld, password);
		press(form, "确认修改");
	}

	/** The code the stand-in sent by SMS, as the student reads it. */
	private static String code(String phone, int type) {
		synchronized (server) {
			for (JsonElement e : server.table("verifyCodes")) {
				JsonObject row = e.getAsJsonObject();
				if (phone.equals(row.get("phone").getAsString()) && row.get("verifyCodeType").getAsInt() == type)
					return row.get("verifyCode").getAsString();
			}
		}
		fail("no code for " + phone);
		return null;
	}
}
