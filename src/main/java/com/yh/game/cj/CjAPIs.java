/*
 * Singleton bridge that Unity code calls into. It shows progress and alert dialogs on the
 * handler's thread, copies text to the clipboard, and collects push messages, then starts
 * PushService with them. It forwards calls to the NmssSa instance and to the host activity for
 * permissions and achievements, and reports results back to Unity. Methods that cast context
 * expect initUaa to have stored a YhMNUnityPlayerActivity.
 */
package com.yh.game.cj;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.view.WindowManager;

import com.valnemex.uaa.utils.UaaBase;
import com.valnemex.uaa.utils.UaaBaseFactory;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import nmss.app.NmssSa;

public class CjAPIs extends UaaBase {
	public static ClipboardManager clipboard = null;
	private ProgressDialog mProgress;

	private static CjAPIs mInstance = null;
	
	/**
	 * The first call creates the instance and registers it with UaaBaseFactory, so it receives the
	 * forwarded lifecycle calls; later calls return that same instance.
	 */
	public static CjAPIs GetInstance() {
		if(mInstance == null) {
			mInstance = (CjAPIs)UaaBaseFactory.build(new CjAPIs());			
		}
		return mInstance;
	}

public void ShowProgress(final String msg) {
	// Work is posted to the handler so that the dialog is built on the thread that called initUaa,
	// whatever thread called ShowProgress.
	run(new Runnable() {
		@Override
		public void run() {
			if(mProgress == null){
				// The title is null, so only the message shows; setCancelable(false) keeps Back
				// from dismissing the dialog.
				mProgress = ProgressDialog.show(context, null, msg);
				mProgress.setCancelable(false);
				mProgress.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
			}else{
				// When a dialog is already shown, it is replaced. HideProgress's posted task runs
				// before the re-posted ShowProgress, so the retry finds mProgress null and shows
				// the new message.
				HideProgress();
				ShowProgress(msg);
			}
		}
	});
}

public void HideProgress() {
	run(new Runnable() {
		@Override
		public void run() {
			// Expects a dialog to be showing; with none, mProgress is null and this throws.
			mProgress.dismiss();
			mProgress = null;
		}
	});
}


/**
 * The cast requires context to be a YhMNUnityPlayerActivity, or it throws ClassCastException.
 */
public void CheckPermission(){
	((YhMNUnityPlayerActivity)context).requestPermission();
}

public void CheckPerReadEx(){
	((YhMNUnityPlayerActivity)context).requestPermissionReadEx();
}






public static int getAndroidSDKVersion() {
    int version = 0;
    try {
          version = Build.VERSION.SDK_INT;
    } catch (NumberFormatException e) {
          Log.d("error",e.toString());
    }
          return version;
}

public void AddToClipBoard(String inputStr){
	// prepared is true when the calling thread has no Looper; one is then prepared for the
	// clipboard calls and quit at the end.
	boolean prepared = Looper.myLooper()==null;
	if (prepared){
		Looper.prepare();
	}
	// Below API 11 the older text-only setText is used; from 11 on, a plain-text ClipData with a
	// null label is set.
	if(getAndroidSDKVersion() < Build.VERSION_CODES.HONEYCOMB) {
		clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(inputStr);
	} else {
		clipboard = (ClipboardManager)context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText(null, inputStr));
	}
	if (prepared){
		// Quits only a Looper prepared here, leaving a caller's own Looper running.
		Looper.myLooper().quit();
	}
}
/**
 * Each button array holds label, Unity object name and method name, in that order. A null array
 * leaves out that button, and a click sends an empty message to the named method.
 */
public void ShowAlert(final String msg,final String[] pbtns,final String[] nbtns)	{
	run(new Runnable() {
		@Override
		public void run() {
			AlertDialog.Builder mb = new AlertDialog.Builder(context);
			// The dialog is not cancelable, so it closes only through one of its buttons.
			mb.setCancelable(false);
			mb.setMessage(msg);
			if(pbtns != null) {
				DialogInterface.OnClickListener cbtnListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						UnityPlayer.UnitySendMessage(pbtns[1], pbtns[2], "");
					}
				};
				mb.setPositiveButton(pbtns[0], cbtnListener);
			}
			if(nbtns != null) {
				DialogInterface.OnClickListener cbtnListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						UnityPlayer.UnitySendMessage(nbtns[1], nbtns[2], "");
					}
				};
				mb.setNegativeButton(nbtns[0], cbtnListener);
			}
			mb.show();
		}
	});

}


/**以下为推送库用到的方法名称
 * */





public List<String> msgList = null;//保存的字符串列表 传入实现推送的service中


/**
 * The list is created on first use, and messages pile up until StopService in CjSplashActivity
 * clears them.
 */
public void AddMsg(String str){
	Log.d(PushService.pushLogTag, "in cjApis AddMsg str = "+str);
	if(msgList == null) {
		msgList = new ArrayList<String>();
	}
	
	msgList.add(str);
}

public void StartService() {
	Log.d(PushService.pushLogTag,"in cjApis StartService");

	Intent intentService = new Intent(context, PushService.class);
	String tempStr = "";
	// At least one AddMsg call must come first, or msgList is null and size() throws.
	Log.d(PushService.pushLogTag, "cjInstance里面的 字符串List 长度为 "+msgList.size());
	// Each message is followed by "/", so "a" and "b" become "a/b/", which PushService receives
	// under the msgStr extra.
	for (int i = 0;i < CjAPIs.GetInstance().msgList.size(); i++) {
		tempStr += CjAPIs.GetInstance().msgList.get(i)+"/";
	}
	intentService.putExtra("msgStr", tempStr);


	context.startService(intentService);


}

public void StartNmssRun(String pid) {
	Log.d(PushService.pushLogTag,"in StartNmssRun pid == "+pid);
	NmssSa.getInstObj().run(pid);

	
	
}

public void GetCertValue(String strToken) {
	Log.d(PushService.pushLogTag,"in GetCerValue strToken == "+strToken);
	String certStr = NmssSa.getInstObj().getCertValue(strToken);
	// Unity receives "nmssCertValue#<value>" through the single-argument send, using the current
	// DOT.
	sendMsgToUnity("nmssCertValue" + DOT + certStr);
}
public void ShowApkErrorDialog() {
	Log.d(PushService.pushLogTag,"in ShowApkErrorDialog");
	NmssSa.getInstObj().detectApkIntgError(true, true);
}
//谷歌游戏服务 外部调用 
public void UnlockAchievement(String id) {
	Log.d(PushService.pushLogTag,"in cjApi UnlockAchievement.. id == "+id);
	((YhMNUnityPlayerActivity)context).unlockAchievement(id);

}

public void ShowAchievements() {
	Log.d(PushService.pushLogTag,"in cjApi ShowAchievements..");
	((YhMNUnityPlayerActivity)context).onShowAchievementsRequested();

}

public void GetIfSignedGoogle(String strId) {
	Log.d(PushService.pushLogTag,"in cjApi GetIfSignedGoogle");
	// Unity receives getIfSignedGoogle, the caller's id and "true" or "false", joined by DOT; for
	// example, "getIfSignedGoogle#7#true".
	String ifSigned = "false";
	if(((YhMNUnityPlayerActivity)context).isSignedIn()) {
		ifSigned = "true";
	}
	sendMsgToUnity("getIfSignedGoogle" + DOT + strId + DOT + ifSigned);
}





}
