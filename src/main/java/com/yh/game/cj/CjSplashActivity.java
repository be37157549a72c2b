/*
 * Splash screen that plays a sound and a frame animation, then opens the app's launcher action and
 * finishes. A runnable re-posts itself once a second and calls onFinish when the last frame is
 * showing; the animation starts only after the sound loads. onCreate also clears notifications,
 * empties the queued push messages and stops PushService if it is running. If the activity is
 * stopped first, polling stops, and on return it goes straight to the launcher screen.
 */
package com.yh.game.cj;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import java.util.List;

public class CjSplashActivity extends Activity {
	private Handler mHandler = new Handler();
	AnimationDrawable anim = null;
	static String testStr1 = "推送标题1#下拉标题1#下拉内容1,17,15";
	static String testStr2 = "推送标题2#下拉标题2#下拉内容2,17,23";
	static String testStr3 = "推送标题3#下拉标题3#下拉内容3,10,56";
	/**
	 * Schedules one looper check a second from now on mHandler, which was created on the thread
	 * that built this activity.
	 */
	private void WaitAnim(AnimationDrawable anim, Runnable onFinish) {
		mHandler.postDelayed(looper, 1000);
	}
	/**
	 * Set in onStop; it stops onFinish from navigating and makes onResume navigate instead.
	 */
	private boolean ifInBack = false;
	private SoundPool sound;
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onStop() {
		super.onStop();
		ifInBack = true;
		// Drops the pending frame check so that an activity in the background does not open the
		// next screen.
		mHandler.removeCallbacks(looper);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// sound is assigned in onCreate, so it is non-null here.
		sound.release();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Returning after a stop skips the rest of the animation and goes straight to the next
		// screen.
		if(ifInBack){
			Intent intent = new Intent();
			// Same implicit launcher action as LanucherUpdateHandler uses, limited to this
			// package.
			intent.setAction("com.valnemex.uaa.utils.update.action.lanucher");
			intent.setPackage(getPackageName());

			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

			finish();
		}
		
	}
	final Runnable onFinish = new Runnable() {

		@Override
		public void run() {
			// Skips navigation while in the background; onResume handles that case.
			if(!ifInBack){
				Intent intent = new Intent();
				intent.setAction("com.valnemex.uaa.utils.update.action.lanucher");
				intent.setPackage(CjSplashActivity.this.getPackageName());

				CjSplashActivity.this.startActivity(intent);
				CjSplashActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

				CjSplashActivity.this.finish();
			}
		}
	};
	// Polls once a second until the animation reaches its last frame
	final Runnable looper = new Runnable() {
		@Override
		public void run() {

			// Index of the last frame; for example, 12 frames give 11.
			int l = anim.getNumberOfFrames() -1;
			// Compares the shown drawable with the last frame by reference; until they match,
			// another check is scheduled a second later.
			if (anim.getCurrent() != anim.getFrame(l))
				WaitAnim(anim, onFinish);
			else
				onFinish.run();
		}
	};
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Resources mResources = getResources();
		String mPkgName = getPackageName();
		// Layout and view ids are looked up by name at runtime rather than through R constants.
		setContentView(mResources.getIdentifier("cj_main_view", "layout", mPkgName));
		ImageView animView = (ImageView) findViewById(mResources.getIdentifier("cj_id_anim_view", "id", mPkgName));
		// The ImageView's drawable must be an AnimationDrawable, or this cast throws
		// ClassCastException.
		anim = (AnimationDrawable) animView.getDrawable();


		// Polling starts at once, though the animation itself starts only when the sound has
		// loaded.
		WaitAnim(anim, onFinish);
		
		// Allows up to 10 simultaneous streams, played on the system audio stream.
		sound = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		sound.load(this, mResources.getIdentifier("zalvovan_bi_sound", "raw", mPkgName), 1);
		sound.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				// Plays sample id 1 at full left and right volume, with priority 0, no loop and
				// normal rate.
				sound.play(1, 1, 1, 0, 0, 1);
				// Starting the animation here makes its first frame appear together with the
				// sound.
				anim.start();
			}
		});





		// Runs on each creation of this screen, clearing notifications and queued messages and
		// stopping PushService.
		StopService();
	}
	
	

	
	public void StopService() {
		NotificationManager mn;
		mn = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels every notification this app has posted.
		mn.cancelAll();

		Log.d(PushService.pushLogTag,"in cjApis StopService");

		// GetInstance creates and registers the CjAPIs singleton here if nothing has done so yet.
		if(CjAPIs.GetInstance().msgList != null) {
			CjAPIs.GetInstance().msgList.clear();
		}

		// Stops PushService only when it appears among the running services.
		if(isServiceWork(this,PushService.class.getName())) {
			Log.d(PushService.pushLogTag,"发现服务正在运行 停止服务");
			Intent intentService = new Intent(this, PushService.class);
			stopService(intentService);
		}else {
			Log.d(PushService.pushLogTag,"服务已经停止运行了 无需处理");
		}

	}
	/**
	 * Returns true when a running service's class name exactly equals serviceName; the list comes
	 * from ActivityManager.
	 */
	public static boolean isServiceWork(Context mContext, String serviceName) {
		boolean isWork = false;
		ActivityManager myAM = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		// At most 40 running services are checked; an empty list returns false at once.
		List<ActivityManager.RunningServiceInfo> myList = myAM.getRunningServices(40);
		if (myList.size() <= 0) {
			return false;
		}
		Log.d(PushService.pushLogTag,"传入的服务名字为 "+serviceName);
		// This first loop only logs each service name; the match is done in the second loop.
		for(int i = 0 ;i < myList.size();i++){
			String mName = myList.get(i).service.getClassName();
			Log.d(PushService.pushLogTag,"遍历第 "+i+" 个服务为 "+mName);
		}
		for (int i = 0; i < myList.size(); i++) {
			String mName = myList.get(i).service.getClassName();
			// Exact match on the fully qualified class name, as produced by
			// PushService.class.getName().
			if (mName.equals(serviceName)) {
				isWork = true;
				Log.d(PushService.pushLogTag,"发现该服务正在运行 名字为 "+mName);
				break;
			}
		}
		return isWork;
	}

}
