/*
 * Drives the dream screens under Robolectric against the shared backend server from AppTestBase:
 * each test sets a user id on the application, opens or follows activities, taps views, dialogs
 * and wheel pickers, then checks both what the screens show and the rows the server holds in its
 * "dreams" table. Direct edits and reads of server tables are done inside synchronized (server)
 * blocks. The helpers at the end drive the date and time pickers in the latest dialog, capture the
 * progress ring's arc angle by drawing into a recording Canvas, and find a user's newest dream
 * row. Tests that schedule alarms or timers clean them up before returning.
 */
package com.ixretec.dreamtime;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixretec.dreamtime.activity.AddDreamActivity;
import com.ixretec.dreamtime.activity.DreamActivity;
import com.ixretec.dreamtime.activity.DreamNoteActivity;
import com.ixretec.dreamtime.activity.LandActivity;
import com.ixretec.dreamtime.activity.PersonActivity;
import com.ixretec.dreamtime.activity.WorkActivity;
import com.ixretec.dreamtime.receiver.DreamTime;
import com.ixretec.dreamtime.tool.SharedPreferencesTool;
import com.ixretec.dreamtime.view.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Dream home, publish, edit the reminder and give up, the reminder, dream records. */
public class DreamJobsTest extends AppTestBase {

	// ---- dream home

	@Test
	public void homeShowsTheActiveDreamAndItsRing() {
		// User 1 has an active dream on the server; the home loads it asynchronously, so the
		// content text is awaited before any field is checked.
		app().setUseId(1);
		final DreamActivity home = open(DreamActivity.class);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return "毕业旅行去云南".equals(text(home, R.id.tv_dream_content));
			}
		});
		assertEquals("我的梦想", text(home, R.id.tv_title));
		assertEquals("3500元", text(home, R.id.tv_dreammoney));
		assertEquals("1260.00元", text(home, R.id.tv_mydreammoney));
		assertEquals("12", text(home, R.id.tv_zan));
		assertEquals("75天", text(home, R.id.id_day));
		assertEquals("36.00%", text(home, R.id.id_schedulet));
		// The ring's sweep follows the percentage: 36% of 360 degrees is 129.6 degrees, checked
		// within 0.01.
		assertEquals(360f * 36 / 100, sweep(home.findViewById(R.id.id_myprogressBar)), 0.01f);
		assertEquals(View.GONE, home.findViewById(R.id.llayout_adddream).getVisibility());
	}

	@Test
	public void homeTabsNeedLoginAndASecondBackExits() {
		// No user id is set, so the home shows the add-dream panel and every tab or add tap
		// redirects to the login screen instead.
		DreamActivity out = open(DreamActivity.class);
		assertEquals(View.VISIBLE, out.findViewById(R.id.llayout_adddream).getVisibility());
		assertEquals(View.VISIBLE, out.findViewById(R.id.tv_adddream).getVisibility());
		click(out, R.id.rg_page2);
		assertStarted(out, LandActivity.class);
		click(out, R.id.rg_page3);
		assertStarted(out, LandActivity.class);
		click(out, R.id.tv_adddream);
		assertStarted(out, LandActivity.class);
		// The add tap without a user also finishes the home, and none of these taps sends a
		// request to the server.
		assertTrue(out.isFinishing());
		assertTrue(server.received.isEmpty());

		app().setUseId(1);
		DreamActivity home = open(DreamActivity.class);
		click(home, R.id.rg_page2);
		assertStarted(home, WorkActivity.class);
		click(home, R.id.rg_page3);
		assertStarted(home, PersonActivity.class);
		// The first back press only shows the "press again" toast and keeps the screen; only the
		// second one finishes it.
		home.onBackPressed();
		assertEquals("再点一次退出", toast());
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}

	@Test
	public void launchWithoutAUserOpensTheHomeAndCloses() {
		// With "dream_news" set to 1 and no user, the launch screen forwards to the dream home and
		// finishes; follow fails if any other screen is started first.
		SharedPreferencesTool.getInstance(app()).setLocalInt("dream_news", 1);
		MainActivity main = open(MainActivity.class);
		follow(main, DreamActivity.class);
		assertTrue(main.isFinishing());
	}

	// ---- publish

	@Test
	public void publishADreamFromTheAddScreen() {
		app().setUseId(6);
		// The controller is kept so the home can be paused and resumed later, which makes it
		// reload after the new dream is saved.
		ActivityController<DreamActivity> controller = Robolectric.buildActivity(DreamActivity.class).setup();
		final DreamActivity home = controller.get();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return home.findViewById(R.id.llayout_adddream).getVisibility() == View.VISIBLE;
			}
		});
		click(home, R.id.tv_adddream);
		AddDreamActivity add = follow(home, AddDreamActivity.class);
		assertEquals("发布梦想", text(add, R.id.id_base_title));
		type(add, R.id.edt_dream, "学会弹吉他");
		type(add, R.id.edt_money, "1999.5");
		// The last argument turns the year wheel: 0 keeps the default, so begin equals today
		// (day(0)), and 1 puts the end date a year later.
		String begin = pickDate(add, R.id.edt_bigendate, 0);
		String end = pickDate(add, R.id.edt_enddate, 1);
		assertEquals(day(0), begin);
		assertEquals("07:05", pickTime(add, 7, 5));
		click(add, R.id.edt_dayreclick);
		AlertDialog repeat = ShadowAlertDialog.getLatestAlertDialog();
		// Choosing list item 1 and confirming must leave "每周" in the repeat field, and the same
		// text is what the server stores.
		shadowOf(repeat).clickOnItem(1);
		repeat.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("每周", text(add, R.id.edt_dayreclick));
		click(add, R.id.button);
		awaitToast("梦想发布成功");
		assertTrue(add.isFinishing());

		// latestDream returns the last row for user 6 in table order, which is the one the publish
		// just added.
		JsonObject dream = latestDream(6);
		assertEquals("学会弹吉他", dream.get("d_content").getAsString());
		assertEquals(1999.5, dream.get("d_value").getAsDouble(), 0);
		assertEquals(begin, dream.get("d_beginDate").getAsString());
		assertEquals(end, dream.get("d_endDate").getAsString());
		assertEquals("07:05", dream.get("d_clock").getAsString());
		assertEquals("每周", dream.get("d_repeat").getAsString());
		assertEquals(0, dream.get("d_state").getAsInt());

		controller.pause().resume();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return "学会弹吉他".equals(text(home, R.id.tv_dream_content));
			}
		});
		// The stored 1999.5 shows as "1999元", so the home drops the fraction instead of rounding
		// it to 2000.
		assertEquals("1999元", text(home, R.id.tv_dreammoney));
		assertEquals("0.00%", text(home, R.id.id_schedulet));
	}

	@Test
	public void publishChecksShowTheirMessageAndSendNothing() {
		app().setUseId(6);
		// The "code" extra set to true opens the screen in publish mode, as the home sends it;
		// settle lets startup requests land so clearing the log afterwards leaves only what the
		// refused submits might send.
		AddDreamActivity add = open(AddDreamActivity.class, new Intent(app(), AddDreamActivity.class).putExtra("code", true));
		settle();
		server.received.clear();
		// Each assertRefused taps submit and reads the latest toast; the checks run in this order,
		// so each step fills just enough to reach the next message, and "." counts as no value.
		assertRefused(add, "请填写梦想内容");
		type(add, R.id.edt_dream, "学会弹吉他");
		assertRefused(add, "请填写梦想价值");
		type(add, R.id.edt_money, "0");
		assertRefused(add, "梦想价值不能为零");
		type(add, R.id.edt_money, ".");
		assertRefused(add, "请填写梦想价值");
		type(add, R.id.edt_money, "500");
		assertRefused(add, "请选择开始日期");
		pickDate(add, R.id.edt_bigendate, 0);
		assertRefused(add, "请选择结束日期");
		// An end date a year before the begin gives the order message; moving the begin back a
		// year as well clears that one and trips the not-before-today check instead.
		pickDate(add, R.id.edt_enddate, -1);
		assertRefused(add, "结束时间一定要在开始时间之后");
		pickDate(add, R.id.edt_bigendate, -1);
		assertRefused(add, "开始时间一定要在今天之后哦");
		settle();
		assertTrue(server.received.isEmpty());
	}

	// ---- edit the reminder, give up

	@Test
	public void editTheReminderThenGiveUpTheDream() {
		app().setUseId(1);
		ActivityController<DreamActivity> controller = Robolectric.buildActivity(DreamActivity.class).setup();
		final DreamActivity home = controller.get();
		await(new Callable<Boolean>() {
			public Boolean call() {
				// The alert icon appears once the active dream has loaded; only then does the
				// right-hand action open the reminder editor.
				return home.findViewById(R.id.image_xiaoxi).getVisibility() == View.VISIBLE;
			}
		});
		click(home, R.id.flay_right);
		final AddDreamActivity edit = follow(home, AddDreamActivity.class);
		assertEquals("修改闹钟", text(edit, R.id.id_base_title));
		assertEquals("确认修改闹钟", text(edit, R.id.button));
		await(new Callable<Boolean>() {
			public Boolean call() {
				// The reminder time arrives asynchronously, so "20:30" is awaited before the other
				// fields are compared.
				return "20:30".equals(text(edit, R.id.edt_daytime));
			}
		});
		assertEquals("毕业旅行去云南", text(edit, R.id.edt_dream));
		// In edit mode the content cannot be changed and the value shows in raw double form
		// ("3500.0"), unlike the home's "3500元".
		assertFalse(edit.findViewById(R.id.edt_dream).isEnabled());
		assertEquals("3500.0", text(edit, R.id.edt_money));
		assertEquals(day(-15), text(edit, R.id.edt_bigendate));
		assertEquals(day(75), text(edit, R.id.edt_enddate));
		assertEquals("每天", text(edit, R.id.edt_dayreclick));
		assertEquals("06:45", pickTime(edit, 6, 45));
		click(edit, R.id.button);
		awaitToast("梦想提醒更新成功");
		assertTrue(edit.isFinishing());
		// Saving writes the clock in three places that must agree: the server row of dream 8, the
		// "dream_clock" preference, and the extra of the DreamTime service it starts.
		assertEquals("06:45", server.row("dreams", "dreamId", 8).get("d_clock").getAsString());
		assertEquals("06:45", SharedPreferencesTool.getInstance(app()).getLocalString("dream_clock", "null"));
		Intent service = shadowOf(app()).getNextStartedService();
		assertEquals(DreamTime.class.getName(), service.getComponent().getClassName());
		assertEquals("06:45", service.getStringExtra("dream_clock"));

		// Reopening the editor shows 06:45, so the update reached the server; its right-hand
		// action gives up the dream once the dialog's positive button is pressed.
		click(home, R.id.flay_right);
		final AddDreamActivity giveUp = follow(home, AddDreamActivity.class);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return "06:45".equals(text(giveUp, R.id.edt_daytime));
			}
		});
		assertEquals("放弃梦想", text(giveUp, R.id.id_base_right));
		click(giveUp, R.id.id_base_right);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return giveUp.isFinishing();
			}
		});
		// Giving up sets d_state of dream 8 to 2, where a fresh publish stores 0.
		assertEquals(2, server.row("dreams", "dreamId", 8).get("d_state").getAsInt());

		// After pause and resume the home reloads, finds no active dream, and its add tap now
		// sends code=true.
		controller.pause().resume();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return home.findViewById(R.id.llayout_adddream).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.GONE, home.findViewById(R.id.llayout_showdream).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.tv_adddream).getVisibility());
		click(home, R.id.tv_adddream);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(AddDreamActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("code", false));
	}

	@Test
	public void aDreamWithoutReminderTimeStartsCleanlyAndCannotBeSavedWithout() {
		app().setUseId(6);
		// User 6's dream row is removed so both the editor and the later publish start from a user
		// with no dream.
		synchronized (server) {
			server.table("dreams").remove(server.row("dreams", "dreamId", 6));
		}
		// The editor in edit mode (code false) for a user without a dream answers its right-hand
		// action with "数据错误".
		AddDreamActivity none = open(AddDreamActivity.class, new Intent(app(), AddDreamActivity.class).putExtra("code", false));
		settle();
		click(none, R.id.id_base_right);
		assertEquals("数据错误", toast());
		AddDreamActivity add = open(AddDreamActivity.class, new Intent(app(), AddDreamActivity.class).putExtra("code", true));
		type(add, R.id.edt_dream, "攒钱买相机");
		type(add, R.id.edt_money, "800");
		pickDate(add, R.id.edt_bigendate, 0);
		pickDate(add, R.id.edt_enddate, 1);
		click(add, R.id.button);
		awaitToast("梦想发布成功");
		// Publishing without picking a time stores an empty clock rather than refusing.
		assertEquals("", latestDream(6).get("d_clock").getAsString());

		SharedPreferencesTool.getInstance(app()).setLocalInt("dream_news", 1);
		// On relaunch the home starts DreamTime with that empty clock, and running the service
		// with it schedules no alarm.
		follow(open(MainActivity.class), DreamActivity.class);
		Intent service = shadowOf(app()).getNextStartedService();
		assertEquals("", service.getStringExtra("dream_clock"));
		Robolectric.buildService(DreamTime.class, service).create().startCommand(0, 1);
		assertNull(shadowOf(alarms()).getNextScheduledAlarm());

		final AddDreamActivity edit = open(AddDreamActivity.class, new Intent(app(), AddDreamActivity.class).putExtra("code", false));
		await(new Callable<Boolean>() {
			public Boolean call() {
				return "攒钱买相机".equals(text(edit, R.id.edt_dream));
			}
		});
		// The log is cleared just before the submit, so the later emptiness check covers only it:
		// edit mode refuses an empty reminder time locally.
		server.received.clear();
		click(edit, R.id.button);
		assertEquals("请选择提醒时间", toast());
		settle();
		assertTrue(server.received.isEmpty());
	}

	// ---- the reminder

	@Test
	public void reminderAlarmPostsTheNotificationAtItsMinute() throws Exception {
		// Waiting out seconds past 50 keeps the minute from rolling over between reading "now" and
		// the service scheduling, which would put the expected trigger a minute off.
		while (Calendar.getInstance().get(Calendar.SECOND) > 50)
			settle();
		String now = new SimpleDateFormat("HH:mm").format(new Date());
		SharedPreferencesTool.getInstance(app()).setLocalString("dream_clock", now);
		DreamTime service = Robolectric.buildService(DreamTime.class,
				new Intent(app(), DreamTime.class).putExtra("dream_clock", now)).create().startCommand(0, 1).get();
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).getNextScheduledAlarm();
		// The expected trigger is today at the clock's hour and minute with zero seconds, e.g.
		// "14:07" gives 14:07:00.000, repeating every 86,400,000 ms.
		Calendar at = Calendar.getInstance();
		at.set(Calendar.HOUR_OF_DAY, Integer.parseInt(now.substring(0, 2)));
		at.set(Calendar.MINUTE, Integer.parseInt(now.substring(3)));
		at.set(Calendar.SECOND, 0);
		at.set(Calendar.MILLISECOND, 0);
		assertEquals(at.getTimeInMillis(), alarm.triggerAtTime);
		assertEquals(24 * 60 * 60 * 1000L, alarm.interval);

		// Firing the alarm while the stored clock still equals its minute posts exactly one
		// notification.
		alarm.operation.send();
		settle();
		List<Notification> posted = shadowOf(notifications()).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals("梦想管家：", shadowOf(posted.get(0)).getContentTitle());
		assertEquals("要加油实现梦想哦", shadowOf(posted.get(0)).getContentText());

		notifications().cancelAll();
		// The stored clock is moved to another minute (00:01 when now is 00:00, so it always
		// differs); the next firing then posts nothing, so the stored clock is compared when the
		// alarm fires.
		SharedPreferencesTool.getInstance(app()).setLocalString("dream_clock", "00:00".equals(now) ? "00:01" : "00:00");
		alarm.operation.send();
		settle();
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());

		// A boot broadcast restarts DreamTime with whatever clock the preferences hold.
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		settle();
		Intent restart = shadowOf(app()).getNextStartedService();
		assertEquals(DreamTime.class.getName(), restart.getComponent().getClassName());
		assertEquals(SharedPreferencesTool.getInstance(app()).getLocalString("dream_clock", "null"),
				restart.getStringExtra("dream_clock"));
		// the service's one-minute timer would outlive the test
		Field timer = DreamTime.class.getDeclaredField("timer");
		timer.setAccessible(true);
		((Timer) timer.get(service)).cancel();
	}

	// ---- dream records

	@Test
	public void dreamRecordsFromThePersonCentre() {
		// The records screen is reached as a user would: home, third tab to the person centre,
		// then the dream row.
		app().setUseId(1);
		DreamActivity home = open(DreamActivity.class);
		click(home, R.id.rg_page3);
		PersonActivity person = follow(home, PersonActivity.class);
		click(person, R.id.llayout_dream);
		final DreamNoteActivity notes = follow(person, DreamNoteActivity.class);
		assertEquals("梦想记录", text(notes, R.id.id_base_title));
		await(new Callable<Boolean>() {
			public Boolean call() {
				return shown(notes).contains("买一台学习用的笔记本电脑");
			}
		});
		String rows = shown(notes);
		// Each record reads, one line apiece, the date range (an active dream ends in "-至今"), its
		// state, content, amount label, amount and a count; the indexOf checks fix the order of
		// the three rows.
		assertTrue(rows, rows.contains(day(-15) + "-至今\n实现中\n毕业旅行去云南\n梦想金额：\n3500元\n12"));
		assertTrue(rows, rows.contains(day(-90) + "-" + day(-20) + "\n未完成\n报名驾校学车\n梦想金额：\n4000元\n4"));
		assertTrue(rows, rows.contains(day(-120) + "-" + day(-30) + "\n已实现\n买一台学习用的笔记本电脑\n梦想金额：\n3000元\n15"));
		assertTrue(rows.indexOf("毕业旅行去云南") < rows.indexOf("报名驾校学车"));
		assertTrue(rows.indexOf("报名驾校学车") < rows.indexOf("买一台学习用的笔记本电脑"));
	}

	@Test
	public void recordsLoadTheNextPageAfterANetworkError() {
		// Ten copies of dream 8, ids 100 to 109 with state 1, give user 1 thirteen records, more
		// than the first page's ten.
		synchronized (server) {
			for (int i = 0; i < 10; i++) {
				JsonObject d = server.row("dreams", "dreamId", 8).deepCopy();
				d.addProperty("dreamId", 100 + i);
				d.addProperty("d_state", 1);
				server.table("dreams").add(d);
			}
		}
		app().setUseId(1);
		PullToRefreshListView view = (PullToRefreshListView) open(DreamNoteActivity.class).findViewById(R.id.id_ad_listView);
		awaitCount(view.getRefreshableView(), 10);
		// A pull at the end while offline must show the network error and end the refresh, and the
		// next pull still loads the remaining three rows.
		pullOffline(view, false);
		pull(view, false);
		awaitCount(view.getRefreshableView(), 13);
	}

	// ---- helpers

	private static void assertRefused(AddDreamActivity add, String message) {
		click(add, R.id.button);
		assertEquals(message, toast());
	}

	/** Opens the field's date picker, turns its year wheel by the given years and confirms. */
	private static String pickDate(Activity activity, int field, int years) {
		click(activity, field);
		Dialog picker = dialog();
		WheelView year = (WheelView) picker.findViewById(R.id.picker_wheel1);
		year.setCurrentItem(year.getCurrentItem() + years);
		picker.findViewById(R.id.picker_sure).performClick();
		return text(activity, field);
	}

	/**
	 * The wheels are set by index, so index equals value: (7, 5) reads back as "07:05".
	 */
	private static String pickTime(Activity activity, int hour, int minute) {
		click(activity, R.id.edt_daytime);
		Dialog picker = dialog();
		assertEquals("设置提醒闹钟", ((TextView) picker.findViewById(R.id.picker_title)).getText().toString());
		((WheelView) picker.findViewById(R.id.picker_wheel1)).setCurrentItem(hour);
		((WheelView) picker.findViewById(R.id.picker_wheel2)).setCurrentItem(minute);
		picker.findViewById(R.id.picker_sure).performClick();
		return text(activity, R.id.edt_daytime);
	}

	/** The sweep of the ring's filled arc, as the bar draws it. */
	private static float sweep(View bar) {
		// The recording Canvas keeps the angle of the last drawArc call, and -1 is returned if the
		// bar draws no arc.
		final float[] sweep = { -1 };
		bar.draw(new Canvas() {
			@Override
			public void drawArc(RectF oval, float start, float angle, boolean useCenter, Paint paint) {
				sweep[0] = angle;
			}
		});
		return sweep[0];
	}

	/**
	 * Returns the last row whose d_userid matches, or null when the user has none, scanning under
	 * the server's lock.
	 */
	private JsonObject latestDream(int userId) {
		JsonObject latest = null;
		synchronized (server) {
			for (JsonElement e : server.table("dreams")) {
				JsonObject d = e.getAsJsonObject();
				if (d.get("d_userid").getAsInt() == userId)
					latest = d;
			}
		}
		return latest;
	}

	private AlarmManager alarms() {
		return (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
	}

	private NotificationManager notifications() {
		return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
