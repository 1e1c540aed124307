/*
 * Reacts to broadcasts either by posting a reminder notification or by starting the DreamTime
 * service. For the "short" and "clock" actions it compares the current HH:mm with the clock string
 * saved in preferences under DREAM_CLOCK, and it notifies only on a match. For "revive" and
 * several system broadcasts it starts DreamTime and passes that saved clock as an extra. DreamTime
 * sends the "short", "clock" and "revive" actions, so the two classes keep the reminder going
 * between them.
 */
package com.ixretec.dreamtime.receiver;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixretec.dreamtime.R;
import com.ixretec.dreamtime.activity.DreamActivity;
import com.ixretec.dreamtime.tool.DreamKeys;
import com.ixretec.dreamtime.tool.SharedPreferencesTool;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Alarmreceiver extends BroadcastReceiver {
	public static final String NOTIFICATION_SERVICE = "notification";

	@Override
	public void onReceive(Context context, Intent intent) {
		SimpleDateFormat sdFormatter = new SimpleDateFormat(DreamKeys.DREAM_STANDARD_TIME);
		// Falls back to the string "null" when no clock is saved; an HH:mm value never equals it,
		// so nothing is posted then.
		String time = SharedPreferencesTool.getInstance(context).getLocalString(DreamKeys.DREAM_CLOCK, "null");
		if (intent.getAction().equals("short")) {
			String[] curtime = sdFormatter.format(new Date()).split(" ");
			// The pattern yields "<date> HH:mm", so index 1 after splitting on the space is the
			// time of day, e.g. "07:30", compared exactly with the saved value; a check in any
			// other minute does nothing.
			if (curtime[1].equals(time)) {
				addNotificaction(context);
			}
		} else if (intent.getAction().equals("revive")) {
			// Sent by DreamTime.onDestroy, so the service is started again after it is destroyed.
			Intent time_server;
			time_server = new Intent(context, DreamTime.class);
			time_server.putExtra(DreamKeys.DREAM_CLOCK, time);
			context.startService(time_server);
		}else if (intent.getAction().equals("clock")) {
			String[] curtime = sdFormatter.format(new Date()).split(" ");
			if (curtime[1].equals(time)) {
				addNotificaction(context);
			}
		}

		// 开机自动启动
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			// This block and the four below each restart DreamTime with the saved clock, for boot
			// completion, user present, package restart and screen off and on.
			Intent time_server;
			time_server = new Intent(context, DreamTime.class);
			time_server.putExtra(DreamKeys.DREAM_CLOCK, time);
			context.startService(time_server);
		}

		if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
			Intent time_server;
			time_server = new Intent(context, DreamTime.class);
			time_server.putExtra(DreamKeys.DREAM_CLOCK, time);
			context.startService(time_server);
		}

		if (Intent.ACTION_PACKAGE_RESTARTED.equals(intent.getAction())) {
			Intent time_server;
			time_server = new Intent(context, DreamTime.class);
			time_server.putExtra(DreamKeys.DREAM_CLOCK, time);
			context.startService(time_server);
		}

		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			Intent time_server;
			time_server = new Intent(context, DreamTime.class);
			time_server.putExtra(DreamKeys.DREAM_CLOCK, time);
			context.startService(time_server);
		}

		if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
			Intent time_server;
			time_server = new Intent(context, DreamTime.class);
			time_server.putExtra(DreamKeys.DREAM_CLOCK, time);
			context.startService(time_server);
		}
	}

	/**
	 * Posts one ongoing notification with id 1, so a later match replaces it instead of adding
	 * another; tapping it opens DreamActivity. The sound and vibrate defaults and FLAG_AUTO_CANCEL
	 * are set on the built object, so they take effect despite setAutoCancel(false).
	 */
	@SuppressLint("NewApi")
	private void addNotificaction(Context context) {
		NotificationManager manager = (NotificationManager)context.getSystemService(NOTIFICATION_SERVICE);
		Intent intent = new Intent(context, DreamActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		Notification.Builder builder = new Notification.Builder(context);
		builder
				.setContentIntent(pendingIntent).setSmallIcon(R.drawable.ic_launcher).setWhen(System.currentTimeMillis()).setAutoCancel(false).setContentTitle("梦想管家：").setContentText("要加油实现梦想哦").setOngoing(true);
		builder.setTicker(null);
		Notification notification = builder.build();
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		manager.notify(1, notification);
	}

}
