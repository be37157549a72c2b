/*
 * Robolectric tests of UpdateLanucherActivity. Before each test, the package gets SIGNATURE as its
 * only signature, which the expected check value mixes in. After each test, the update server
 * stops and the proxy is cleared, so no test reaches another test's server. launch pumps the main
 * looper until the activity finishes or shows a dialog. Each test then checks either the game's
 * launch through the launcher action or the text of the failure dialog.
 */
package com.valnemex.uaa.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.HttpStandin;
import standin.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateLanucherActivityTest {
	static final String DLL = "bin/Data/Managed/Assembly-CSharp.dll";
	/**
	 * The DLL the update server holds; the dynamic test expects it merged into the kept framework.
	 */
	static final File SERVER_DLL = new File("stubs/standin/update/framework/assets/" + DLL);
	static final String SIGNATURE = "30820122";
	UpdateServer server;

	@Before
	public void signPackage() {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		// Written into the package info Robolectric keeps, so the code under test reads this
		// signature.
		shadowOf(pm).getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).signatures =
				new Signature[] { new Signature(SIGNATURE) };
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
		HttpStandin.clearProxy();
	}

	/** Points the code's fixed update host at a stand-in on this machine. */
	void serve(File folder) throws Exception {
		server = new UpdateServer(folder);
		HttpStandin.proxyTo(server.start());
	}

	/** Starts the launcher and runs its messages until it finishes or shows a dialog. */
	static UpdateLanucherActivity launch() throws InterruptedException {
		UpdateLanucherActivity activity = Robolectric.buildActivity(UpdateLanucherActivity.class).setup().get();
		// At most 400 rounds of 25 ms, about 10 s. Sleeping lets background work run, and
		// idleMainLooper runs whatever that work posted to the UI thread. On timeout it returns
		// anyway, and the test's assertions then fail.
		for (int i = 0; i < 400 && !activity.isFinishing() && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
		}
		return activity;
	}

	static String checkValueOf(File dll) {
		// The expected check value: the DLL's MD5 followed by the signature, hashed again.
		return HttpUtils.MD5(HttpUtils.MD5(dll) + SIGNATURE);
	}

	static void assertLaunchedGame(UpdateLanucherActivity activity, boolean dynamic) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.valnemex.uaa.utils.update.action.lanucher", next.getAction());
		// The default is the opposite of the expected value, so a missing extra fails the check.
		assertEquals(dynamic, next.getBooleanExtra("framework.dynamic", !dynamic));
		assertTrue(activity.isFinishing());
		assertEquals(View.VISIBLE, activity.updateView.progressBar.getVisibility());
		assertEquals(View.VISIBLE, activity.updateView.messageText.getVisibility());
		assertEquals("更新完成", activity.updateView.messageText.getText().toString());
	}

	static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void bundledScriptsWhenNotDynamic() throws Exception {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		ActivityInfo info = pm.getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(),
				UpdateLanucherActivity.class), PackageManager.GET_META_DATA);
		// Turns the dynamic framework off in the launcher's own meta-data, so no server is needed
		// and the check value comes from the bundled DLL.
		info.metaData.putBoolean("framework.dynamic", false);
		shadowOf(pm).addOrUpdateActivity(info);

		UpdateLanucherActivity activity = launch();
		assertLaunchedGame(activity, false);
		assertEquals(checkValueOf(new File("src/main/assets/" + DLL)), UpdateManager.GetCheckValue());
	}

	@Test
	public void dynamicMergesTheNewerFrameworkAndKeepsIt() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		serve(new File("stubs/standin/update"));
		// The second start runs with the framework kept by the first and must give the same
		// results.
		for (int start = 1; start <= 2; start++) {
			UpdateLanucherActivity activity = launch();
			assertLaunchedGame(activity, true);
			assertEquals(checkValueOf(SERVER_DLL), UpdateManager.GetCheckValue());
			ZipFile zip = new ZipFile(new File(activity.getExternalFilesDir(""), "framework.zip"));
			// The kept zip must hold the package's own assets as well as the server's DLL.
			assertNotNull("the package's assets are packed", zip.getEntry("assets/uaa_update_string.txt"));
			InputStream dll = zip.getInputStream(zip.getEntry("assets/" + DLL));
			assertArrayEquals(Files.readAllBytes(SERVER_DLL.toPath()), dll.readAllBytes());
			zip.close();
			String local = new String(Files.readAllBytes(new File(activity.getExternalFilesDir(""), "frameworkVersion.txt").toPath()));
			assertTrue(local, local.contains("framework=2"));
		}
	}

	@Test
	public void noSdCardDialogFinishesTheLauncher() throws Exception {
		// External storage is not set to mounted here, which leads to the no-SD-card dialog.
		UpdateLanucherActivity activity = launch();
		assertEquals("未检测到SD卡, 无法更新游戏", dialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
		assertFalse(activity.updateView.progressBar.getVisibility() == View.VISIBLE);
	}

	@Test
	public void unreachableServerGivesTheNetworkDialog() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Binding port 0 and closing it at once gives a port with no listener, so every request
		// through the proxy is refused.
		java.net.ServerSocket closed = new java.net.ServerSocket(0);
		closed.close();
		HttpStandin.proxyTo(closed.getLocalPort());
		launch();
		assertEquals("网络连接失败, 请检查网络后重试", dialogMessage());
	}

	@Test
	public void missingVersionFileGivesTheFilledErrorDialog() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// An empty folder serves no version file, so both the dialog and the message text carry
		// that file's URL on the update host.
		serve(Files.createTempDirectory("empty-update").toFile());
		UpdateLanucherActivity activity = launch();
		String expected = "更新时发生意外错误 (error: http://update.example/frameworkVersion.txt)";
		assertEquals(expected, dialogMessage());
		assertEquals(expected, activity.updateView.messageText.getText().toString());
	}
}
