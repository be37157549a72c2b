/*
 * Robolectric tests of the game activity and its CjAPIs bridge. Each call is judged by what it
 * visibly leaves behind: the last UnitySendMessage line logged under UnityPlayer.TAG, the latest
 * dialog, the clipboard, permission requests, or started intents. Setup launches the activity with
 * the same LANUCHER action the splash uses but only creates it. Each test then drives the
 * lifecycle further, so some can check behaviour before start.
 */
package com.yh.game.cj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;

import com.google.android.gms.games.GamesClient;
import com.unity3d.player.UnityPlayer;
import com.valnemex.uaa.utils.UaaBase;
import com.valnemex.uaa.utils.UaaBaseFactory;

import java.util.Arrays;
import java.util.List;

import nmss.app.NmssSa;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class YhMNUnityPlayerActivityTest {
	ActivityController<YhMNUnityPlayerActivity> controller;
	YhMNUnityPlayerActivity game;
	CjAPIs apis;

	@Before
	public void startGame() {
		// setPackage limits resolution to this app. The assertion makes a manifest that drops the
		// action fail here, before any test relies on it.
		Intent lanucher = new Intent("com.valnemex.uaa.utils.update.action.lanucher")
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertEquals(YhMNUnityPlayerActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(lanucher, 0).activityInfo.name);
		// Only create(). Play Games sign-in and the lifecycle test need start and resume to happen
		// under their own control.
		controller = Robolectric.buildActivity(YhMNUnityPlayerActivity.class, lanucher).create();
		game = controller.get();
		apis = CjAPIs.GetInstance();
	}

	/** What the last call of UnitySendMessage gave the engine: target.method(message). */
	static String lastUnityMessage() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(UnityPlayer.TAG);
		// Relies on the UnityPlayer class logging target.method(message) under its tag. Returns
		// null when nothing was sent.
		return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
	}

	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Button handlers may post to the main looper, so it is idled before the result is
		// asserted.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void lanucherActionStartsTheBridgedGame() {
		controller.start().resume();
		// After start and resume, UaaBase.context holds this activity, which the bridge's engine
		// calls use.
		assertSame(game, UaaBase.context);
		apis.sendMsgToUnity("ready");
		// With no changes, messages go to EventTarget.EventCallback.
		assertEquals("EventTarget.EventCallback(ready)", lastUnityMessage());
	}

	@Test
	public void progressDialogIsReplacedAndHidden() {
		apis.ShowProgress("loading");
		ShadowLooper.idleMainLooper();
		Dialog first = ShadowDialog.getLatestDialog();
		assertTrue(first.isShowing());
		// The progress dialog cannot be cancelled, so only HideProgress or a newer ShowProgress
		// closes it.
		assertFalse(shadowOf(first).isCancelable());
		apis.ShowProgress("still loading");
		ShadowLooper.idleMainLooper();
		Dialog second = ShadowDialog.getLatestDialog();
		// A second ShowProgress dismisses the first, so at most one progress dialog shows.
		assertFalse(first.isShowing());
		assertTrue(second.isShowing());
		apis.HideProgress();
		ShadowLooper.idleMainLooper();
		assertFalse(second.isShowing());
	}

	@Test
	public void alertButtonsSendToTheirTargets() {
		// Each button array is label, target object and method. A click sends an empty message to
		// that target.
		apis.ShowAlert("buy?", new String[] { "OK", "Shop", "OnOk" }, new String[] { "No", "Shop", "OnNo" });
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("Shop.OnNo()", lastUnityMessage());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals("Shop.OnOk()", lastUnityMessage());

		apis.ShowAlert("only ok", new String[] { "OK", "Box", "Close" }, null);
		ShadowLooper.idleMainLooper();
		AlertDialog single = ShadowAlertDialog.getLatestAlertDialog();
		// A null second array hides the negative button.
		assertEquals(View.GONE, single.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		click(single, DialogInterface.BUTTON_POSITIVE);
		assertEquals("Box.Close()", lastUnityMessage());
	}

	@Test
	public void clipboardHoldsTheLatestCopyFromAnyThread() throws Exception {
		ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
		apis.AddToClipBoard("first");
		apis.AddToClipBoard("second");
		assertEquals("second", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		// An array, so the anonymous class can record a throw. An uncaught exception on another
		// thread would not fail this test.
		final Throwable[] thrown = new Throwable[1];
		Thread gameThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					apis.AddToClipBoard("from the game thread");
				} catch (Throwable t) {
					thrown[0] = t;
				}
			}
		});
		gameThread.start();
		// join() both waits for the copy and makes the thread's writes to thrown and the clipboard
		// visible here.
		gameThread.join();
		assertNull(thrown[0]);
		assertEquals("from the game thread", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void refusedPermissionsAreExplainedWithTheirSettingStrings() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.GET_ACCOUNTS);
		apis.CheckPermission();
		assertNull("nothing to ask", shadowOf(game).getLastRequestedPermission());

		apis.CheckPerReadEx();
		String[] asked = shadowOf(game).getLastRequestedPermission().requestedPermissions;
		assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE), Arrays.asList(asked));
		// Request code 1 and a denial together trigger the explanation dialog.
		game.onRequestPermissionsResult(1, asked, new int[] { PackageManager.PERMISSION_DENIED });
		// Pops anything started so far, so the read after the click sees only the intent the
		// dialog's button starts.
		shadowOf(game).getNextStartedActivity();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The message is the string resource named after the permission's short name plus
		// _SETTING.
		assertEquals(game.getString(game.getResources().getIdentifier("READ_EXTERNAL_STORAGE_SETTING", "string",
				game.getPackageName())), shadowOf(dialog).getMessage().toString());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		Intent settings = shadowOf(game).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		// The settings screen opens on a package: URI holding this app's package name.
		assertEquals(game.getPackageName(), settings.getData().getSchemeSpecificPart());
	}

	@Test
	public void grantedAnswersAreNotExplained() {
		apis.CheckPermission();
		// With nothing granted, both permissions go out in one request, write storage first.
		String[] asked = shadowOf(game).getLastRequestedPermission().requestedPermissions;
		assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS),
				Arrays.asList(asked));
		game.onRequestPermissionsResult(1, asked, new int[] { PackageManager.PERMISSION_GRANTED,
				PackageManager.PERMISSION_GRANTED });
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void certValueOfTheTokenReachesTheEngine() {
		apis.StartNmssRun("P100");
		apis.GetCertValue("token-1");
		// The expected value comes from NmssSa itself for the same token, so the test does not
		// depend on its format. It is joined to the nmssCertValue key with the default #.
		String cert = NmssSa.getInstObj().getCertValue("token-1");
		assertEquals("EventTarget.EventCallback(nmssCertValue#" + cert + ")", lastUnityMessage());
		apis.ShowApkErrorDialog();
		assertTrue(ShadowLog.getLogsForTag(NmssSa.TAG).get(ShadowLog.getLogsForTag(NmssSa.TAG).size() - 1).msg
				.startsWith("detectApkIntgError true true"));
	}

	@Test
	public void playGamesSignInAndAchievements() {
		// The request id "7" is echoed back in the answer, followed by the signed-in state.
		apis.GetIfSignedGoogle("7");
		assertEquals("EventTarget.EventCallback(getIfSignedGoogle#7#false)", lastUnityMessage());
		apis.UnlockAchievement("first_blood");
		// Nothing is recorded while signed out.
		assertTrue("not signed in yet", game.gamesClient.getUnlockedAchievements().isEmpty());
		apis.ShowAchievements();
		// While signed out, asking for achievements starts sign-in instead.
		assertTrue("asking for achievements signs in", game.isSignedIn());

		controller.start();
		apis.GetIfSignedGoogle("7");
		assertEquals("EventTarget.EventCallback(getIfSignedGoogle#7#true)", lastUnityMessage());
		apis.UnlockAchievement("first_blood");
		// After start the client is signed in, and the same calls now unlock the achievement and
		// start its screen for a result.
		assertTrue(game.gamesClient.getUnlockedAchievements().contains("first_blood"));
		apis.ShowAchievements();
		assertEquals(GamesClient.ACTION_SHOW_ACHIEVEMENTS,
				shadowOf(game).getNextStartedActivityForResult().intent.getAction());
	}

	/**
	 * Records, in order, the lifecycle calls it receives.
	 */
	static class Recorder extends UaaBase {
		String calls = "";

		@Override
		public void onPause() {
			calls += "pause ";
		}

		@Override
		public void onResume() {
			calls += "resume ";
		}

		@Override
		public void onDestroy() {
			calls += "destroy";
		}
	}

	@Test
	public void everyBuiltInstanceFollowsTheLifecycle() {
		// build() hands back the instance it was given, so the cast holds. Both built instances
		// receive the activity's resume, pause and destroy.
		Recorder one = (Recorder) UaaBaseFactory.build(new Recorder());
		Recorder two = (Recorder) UaaBaseFactory.build(new Recorder());
		controller.start().resume().pause().destroy();
		assertEquals("resume pause destroy", one.calls);
		assertEquals("resume pause destroy", two.calls);
		// Unbuilt, so these recorders do not receive the lifecycle calls of later tests.
		UaaBaseFactory.unbuild(one);
		UaaBaseFactory.unbuild(two);
	}

	@Test
	public void messagesToTheEngine() {
		UaaBase base = new UaaBase();
		// The two arguments are joined with "#". sendMulEventMsgToUnity takes its first argument
		// as the method name and joins the rest.
		base.sendMsgToUnity("pay", "ok");
		assertEquals("EventTarget.EventCallback(pay#ok)", lastUnityMessage());
		base.sendMulEventMsgToUnity("OnLogin", 1, "a", true);
		assertEquals("EventTarget.OnLogin(1#a#true)", lastUnityMessage());
		base.setDOT("|");
		// The setters change the separator, target and method for later messages from this
		// instance.
		base.setEventTarget("Bridge");
		base.setEventCallback("OnEvent");
		base.sendMsgToUnity("pay", "ok");
		assertEquals("Bridge.OnEvent(pay|ok)", lastUnityMessage());
	}
}
