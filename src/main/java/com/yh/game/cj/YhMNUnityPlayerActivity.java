/*
 * Hosts the Unity game and adds public methods for permissions and achievements. onCreate sets up
 * the Uaa layer and the ResourcesUtils instance, which the permission dialog later reads its
 * strings from. It also creates the GamesClient that onStart connects each time the activity
 * becomes visible. Pause, resume and destruction are forwarded to UaaBaseFactory. Refused
 * permissions lead to one dialog that points to the app's settings, and achievements work only
 * once the client is connected.
 */
package com.yh.game.cj;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.games.GamesClient;
import com.unity3d.player.UnityPlayerActivity;
import com.valnemex.uaa.common.ResourcesUtils;
import com.valnemex.uaa.utils.UaaBase;
import com.valnemex.uaa.utils.UaaBaseFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's activity: the bridge's context and handler, run-time permissions and Google Play
 * Games sign-in and achievements for CjAPIs.
 */
public class YhMNUnityPlayerActivity extends UnityPlayerActivity {
	private static final int REQUEST_PERMISSION = 1;
	private static final int REQUEST_ACHIEVEMENTS = 2;
	GamesClient gamesClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UaaBase.initUaa(this);
		ResourcesUtils.NewInstance(this);
		gamesClient = new GamesClient(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 开始时登录谷歌游戏服务
		gamesClient.connect();
	}

	@Override
	protected void onPause() {
		super.onPause();
		UaaBaseFactory.doPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		UaaBaseFactory.doResume();
	}

	@Override
	protected void onDestroy() {
		// Forwarded before super.onDestroy, while the activity is still intact.
		UaaBaseFactory.doDestroy();
		super.onDestroy();
	}

	public void requestPermission() {
		askPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS);
	}

	public void requestPermissionReadEx() {
		askPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
	}

	/** Asks for the permissions not yet granted; before Android 6 they are granted at install. */
	private void askPermissions(String... permissions) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return;
		}
		List<String> missing = new ArrayList<String>();
		for (String permission : permissions) {
			if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		Log.d("gg", "askPermissions missing " + missing);
		if (!missing.isEmpty()) {
			// Every request uses REQUEST_PERMISSION, and the result handler below treats all
			// request codes alike.
			requestPermissions(missing.toArray(new String[missing.size()]), REQUEST_PERMISSION);
		}
	}

	/**
	 * Each refused permission is explained by its string NAME_SETTING, in one dialog that offers
	 * the app's settings screen.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		StringBuilder refused = new StringBuilder();
		for (int i = 0; i < permissions.length; i++) {
			if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
				// Keeps the part after the last dot: "android.permission.GET_ACCOUNTS" gives
				// GET_ACCOUNTS, so its text is the string GET_ACCOUNTS_SETTING.
				String name = permissions[i].substring(permissions[i].lastIndexOf('.') + 1);
				if (refused.length() > 0) {
					refused.append('\n');
				}
				refused.append(ResourcesUtils.GetInstance().getString(name + "_SETTING"));
			}
		}
		// If every permission was granted, or the arrays are empty, no dialog is shown.
		if (refused.length() == 0) {
			return;
		}
		new AlertDialog.Builder(this)
				.setTitle(ResourcesUtils.GetInstance().getString("app_name"))
				.setMessage(refused)
				.setPositiveButton(ResourcesUtils.GetInstance().getString("confirm"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Opens this app's details screen in system settings, where the user can
						// grant the refused permissions.
						startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
								Uri.fromParts("package", getPackageName(), null)));
					}
				})
				.setNegativeButton(ResourcesUtils.GetInstance().getString("cancle"), null)
				.show();
	}

	public boolean isSignedIn() {
		return gamesClient != null && gamesClient.isConnected();
	}

	public void unlockAchievement(String id) {
		// Unlocks are dropped silently while the client is not connected.
		if (isSignedIn()) {
			gamesClient.unlockAchievement(id);
		}
	}

	public void onShowAchievementsRequested() {
		if (isSignedIn()) {
			startActivityForResult(gamesClient.getAchievementsIntent(), REQUEST_ACHIEVEMENTS);
		} else {
			// When not connected, this tries to sign in instead, so the user must ask again to see
			// the list.
			gamesClient.connect();
		}
	}
}
