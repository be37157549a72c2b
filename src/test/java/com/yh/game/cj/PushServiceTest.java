/*
 * Robolectric tests of the push messages. CjAPIs queues strings of the form
 * ticker#title#text,hour,minute, and StartService hands them to PushService. PushService posts
 * each valid message as a notification at its time of day and again each following day, and logs
 * any entry it cannot parse. A splash created while the service runs clears the notifications and
 * the queue and stops the service. messageRule pins down what PushService.parse accepts.
 */
package com.yh.game.cj;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

	/** A message due that many minutes from now. */
	static String dueIn(String texts, int minutes) {
		// Calendar.add carries over, so at 13:58 a call with 5 minutes gives "texts,14,3". The
		// minute has no leading zero.
		Calendar at = Calendar.getInstance();
		at.add(Calendar.MINUTE, minutes);
		return texts + "," + at.get(Calendar.HOUR_OF_DAY) + "," + at.get(Calendar.MINUTE);
	}

	static List<String> shownTitles() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		List<String> titles = new ArrayList<String>();
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			// Title and text are joined with "/", so one string comparison checks both.
			titles.add(n.extras.getString(Notification.EXTRA_TITLE) + "/" + n.extras.getString(Notification.EXTRA_TEXT));
		}
		return titles;
	}

	static void pass(long minutes) {
		// Idling the main looper for that span runs every delayed task that falls due within it.
		ShadowLooper.idleMainLooper(minutes, TimeUnit.MINUTES);
	}

	@Test
	public void queuedMessagesShowAtTheirTimeEachDayUntilTheSplashStopsThem() {
		YhMNUnityPlayerActivity game = Robolectric.buildActivity(YhMNUnityPlayerActivity.class).setup().get();
		CjAPIs apis = CjAPIs.GetInstance();
		apis.AddMsg(dueIn("开服啦#新服开启#快来冒险", 2));
		// This entry has no hour or minute, so it is never shown. It only appears in the service
		// log checked below.
		apis.AddMsg("坏消息#没有时间");
		apis.AddMsg(dueIn("体力#体力已满#回来战斗吧", 5));
		apis.StartService();
		Intent started = shadowOf(game).getNextStartedService();
		assertEquals(PushService.class.getName(), started.getComponent().getClassName());

		ServiceController<PushService> service = Robolectric.buildService(PushService.class, started).create();
		// START_REDELIVER_INTENT means Android would redeliver the intent that carries the queue
		// if it killed the service.
		assertEquals(Service.START_REDELIVER_INTENT, service.get().onStartCommand(started, 0, 1));
		assertTrue(shownTitles().isEmpty());
		// Three minutes in, only the message due at two minutes has been shown.
		pass(3);
		assertEquals(Arrays.asList("新服开启/快来冒险"), shownTitles());
		Notification first = shadowOf(game.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		assertEquals("开服啦", first.tickerText);
		assertEquals(game.getResources().getIdentifier("push_icon", "drawable", game.getPackageName()),
				first.getSmallIcon().getResId());
		assertEquals(CjSplashActivity.class.getName(),
				shadowOf(first.contentIntent).getSavedIntent().getComponent().getClassName());
		pass(3);
		assertEquals(Arrays.asList("新服开启/快来冒险", "体力已满/回来战斗吧"), shownTitles());
		assertTrue(ShadowLog.getLogsForTag(PushService.pushLogTag).toString().contains("坏消息#没有时间"));

		game.getSystemService(NotificationManager.class).cancelAll();
		// After all are cancelled, both messages come back a day later, so each is rescheduled
		// rather than shown once.
		pass(24 * 60);
		assertEquals("again the next day", 2, shownTitles().size());

		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(game, PushService.class);
		// The activity manager now lists PushService as running when the splash is created.
		shadowOf(game.getSystemService(ActivityManager.class)).setServices(Arrays.asList(running));
		CjSplashActivity splash = Robolectric.buildActivity(CjSplashActivity.class).create().get();
		assertTrue(shownTitles().isEmpty());
		assertTrue(apis.msgList.isEmpty());
		assertEquals(PushService.class.getName(), shadowOf(splash).getNextStoppedService().getComponent().getClassName());

		service.destroy();
		// Two days pass after destroy with nothing shown, so no schedule survives the service.
		pass(2 * 24 * 60);
		assertTrue("a stopped service shows nothing", shownTitles().isEmpty());
	}

	@Test
	public void messageRule() {
		// The text "a, b" keeps its comma, so only the last two commas separate hour and minute.
		// Anything other than three #-parts, a missing minute, hour 24, minute 60 or a non-numeric
		// hour gives null.
		assertArrayEquals(new String[] { "t", "title", "a, b", "7", "5" }, PushService.parse("t#title#a, b,7,5"));
		assertNull(PushService.parse("t#title,7,5"));
		assertNull(PushService.parse("t#title#c#d,7,5"));
		assertNull(PushService.parse("t#title#c,7"));
		assertNull(PushService.parse("t#title#c,24,0"));
		assertNull(PushService.parse("t#title#c,23,60"));
		assertNull(PushService.parse("t#title#c,seven,5"));
	}
}
