/*
 * Schedules local notifications from one string extra. The extra is split on "/", and each piece
 * is parsed into ticker, title, content, hour and minute. Each valid piece gets a runnable on the
 * shared Handler that fires at the next matching wall-clock time and then reposts itself after
 * DAY. A piece's index is both its notification id and its tap intent's request code, so a later
 * start that reuses an index replaces that notification. Every start and onDestroy first clear all
 * posts on the handler, so only the latest extra's schedule stays live.
 */
package com.yh.game.cj;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.util.Calendar;

/**
 * Local push: each message of the extra "msgStr" is shown as a notification at its next
 * hour:minute, and again each day while the service runs. Stopping the service drops them all.
 */
public class PushService extends Service {
	public static String pushLogTag = "pushLog";
	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 ms; each shown notification reposts itself after this
	 * delay.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;
	/**
	 * Bound to the looper of the thread that creates the service, so every scheduled callback runs
	 * on that thread.
	 */
	private final Handler handler = new Handler();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handler.removeCallbacksAndMessages(null);
		String msgStr = intent == null ? null : intent.getStringExtra("msgStr");
		Log.d(pushLogTag, "PushService onStartCommand msgStr = " + msgStr);
		if (msgStr != null) {
			String[] msgs = msgStr.split("/");
			for (int i = 0; i < msgs.length; i++) {
				schedule(i, msgs[i]);
			}
		}
		// 游戏关闭后继续运行, 被系统杀掉后重新送回同一个 intent
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		Log.d(pushLogTag, "PushService onDestroy");
		super.onDestroy();
	}

	/**
	 * "ticker#title#content,hour,minute" gives {ticker, title, content, hour, minute}; anything
	 * else, or an hour or minute out of range, gives null.
	 */
	static String[] parse(String msg) {
		// For "Hi#Sale#Open now,8,30", minuteAt finds the last comma and hourAt the one before it,
		// so commas inside the texts are allowed. With no comma, both searches give -1 and the
		// message is refused.
		int minuteAt = msg.lastIndexOf(',');
		int hourAt = msg.lastIndexOf(',', minuteAt - 1);
		if (hourAt < 0) {
			return null;
		}
		// A limit of -1 keeps empty fields, so "a##,8,0" still yields three texts: "a", "" and "".
		String[] texts = msg.substring(0, hourAt).split("#", -1);
		if (texts.length != 3) {
			return null;
		}
		try {
			int hour = Integer.parseInt(msg.substring(hourAt + 1, minuteAt).trim());
			int minute = Integer.parseInt(msg.substring(minuteAt + 1).trim());
			if (hour < 0 || hour > 23 || minute < 0 || minute > 59) {
				return null;
			}
			return new String[] { texts[0], texts[1], texts[2], String.valueOf(hour), String.valueOf(minute) };
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private void schedule(final int id, String msg) {
		final String[] fields = parse(msg);
		if (fields == null) {
			Log.d(pushLogTag, "推送消息格式错误, 跳过: " + msg);
			return;
		}
		Calendar at = Calendar.getInstance();
		at.set(Calendar.HOUR_OF_DAY, Integer.parseInt(fields[3]));
		at.set(Calendar.MINUTE, Integer.parseInt(fields[4]));
		at.set(Calendar.SECOND, 0);
		at.set(Calendar.MILLISECOND, 0);
		long now = System.currentTimeMillis();
		// A time at or before now moves to tomorrow: at 09:00, a message for 08:30 waits about
		// 23.5 hours.
		if (at.getTimeInMillis() <= now) {
			at.add(Calendar.DAY_OF_MONTH, 1);
		}
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showNotification(id, fields);
				handler.postDelayed(this, DAY);
			}
		}, at.getTimeInMillis() - now);
	}

	@SuppressWarnings("deprecation")
	private void showNotification(int id, String[] fields) {
		Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
		// Request code id keeps one PendingIntent per message, and FLAG_UPDATE_CURRENT refreshes
		// an existing one.
		PendingIntent tap = PendingIntent.getActivity(this, id, launch,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new Notification.Builder(this)
				.setTicker(fields[0])
				.setContentTitle(fields[1])
				.setContentText(fields[2])
				.setSmallIcon(getResources().getIdentifier("push_icon", "drawable", getPackageName()))
				.setContentIntent(tap)
				.setAutoCancel(true)
				.build();
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(id, notification);
		Log.d(pushLogTag, "推送通知 " + id + ": " + fields[1]);
	}
}
