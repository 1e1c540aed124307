/*
 * Schedules the daily checks that Alarmreceiver performs. Each start reads the HH:mm clock from
 * the intent or from preferences and sets a repeating AlarmManager broadcast "short" at that time
 * of day. It also restarts a Timer that broadcasts "clock" every minute. When destroyed, it
 * broadcasts "revive" so the receiver starts it again.
 */
package com.ixretec.dreamtime.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ixretec.dreamtime.tool.DreamKeys;
import com.ixretec.dreamtime.tool.SharedPreferencesTool;
import com.ixretec.dreamtime.tool.StaticTool;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class DreamTime extends Service {
	private String time;
	private Timer timer;
	private Calendar calendar;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		if (intent != null) {
			time = intent.getStringExtra(DreamKeys.DREAM_CLOCK);
		} else {
			time = SharedPreferencesTool.getInstance(this).getLocalString(DreamKeys.DREAM_CLOCK, "null");
		}
		// "null" is the preference default meaning no clock is set; nothing is scheduled then.
		if (!time.equals("null")) {
			String[] strings = time.split(":");
			if (StaticTool.isTextNotEmpty(strings[0]) && StaticTool.isTextNotEmpty(strings[1])) {
				// For "07:30" the trigger is today at 07:30:00.000; if that time has already
				// passed today, AlarmManager fires at once.
				calendar = Calendar.getInstance();
				calendar.setTimeInMillis(System.currentTimeMillis());
				calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(strings[0]));
				calendar.set(Calendar.MINUTE, Integer.valueOf(strings[1]));
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				Intent alarmIntent = new Intent(this, Alarmreceiver.class);
				alarmIntent.setAction("short");
				// Request code 0 with the same action gives the same PendingIntent on every call,
				// so setRepeating replaces the one-shot alarm just set, and repeated starts do not
				// stack alarms.
				final PendingIntent sender = PendingIntent.getBroadcast(this, 0, alarmIntent, 0);
				AlarmManager am;
				am = (AlarmManager) getSystemService(ALARM_SERVICE);
				am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
				// 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
				am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 24 * 60 * 60 * 1000, sender);// 24小时闹钟
				// Cancelling the old Timer keeps repeated starts from running several minute
				// loops.
				if (timer != null) {
					timer.cancel();
				}
				timer = new Timer();
				startClock(calendar.getTimeInMillis());

			}
			super.onStart(intent, startId);
		}
	}

	/**
	 * Requires timer to be assigned first; the task runs 60,000 ms after scheduling and every
	 * 60,000 ms after that, on the Timer's own thread.
	 */
	private void startClock(long triggerAtMillis) {
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				Intent clockIntent = new Intent(DreamTime.this, Alarmreceiver.class);
				clockIntent.setAction("clock");
				DreamTime.this.sendBroadcast(clockIntent);
			}
		};
		timer.schedule(timerTask, 60 * 1000, 60 * 1000);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The base implementation forwards to onStart, where the scheduling happens.
		return super.onStartCommand(intent, START_STICKY, startId);
	}

	@Override
	public void onDestroy() {
		Intent time_receiver = new Intent(DreamTime.this, Alarmreceiver.class);
		time_receiver.setAction("revive");
		this.sendBroadcast(time_receiver);
		stopForeground(false);
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

}
