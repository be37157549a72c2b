/*
 * Shared base for the bridges between Android and Unity. initUaa must be called first with the
 * host activity: it stores the activity and a Handler in static fields, and it reads the
 * application and activity meta-data. Subclasses then post work through run and send strings to a
 * Unity object's method through UnitySendMessage, with parts joined by the DOT separator. The
 * three lifecycle methods are empty hooks that UaaBaseFactory calls.
 */
package com.valnemex.uaa.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class UaaBase implements UaaLifecycle{
	private static Bundle applicationMetaData;
	
	private static Bundle activityMetaData;
	
	public static Activity context;
	
	public static Handler handler;
	
	public static Bundle getActivityMetaData(){
		return activityMetaData;
	}
	
	public static Bundle getApplicationMetaData(){
		return applicationMetaData;
	}
	
	public static void initUaa(Activity activity){
		UaaBase.context = activity;
		// new Handler() binds to the calling thread's Looper, so run posts to whichever thread
		// called initUaa.
		UaaBase.handler = new Handler();
		try{
			PackageManager pm = activity.getPackageManager();
			ApplicationInfo applicationInfo = pm.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);  
	        UaaBase.applicationMetaData = applicationInfo.metaData;
	        ActivityInfo activityInfo = pm.getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
	        UaaBase.activityMetaData = activityInfo.metaData;
		}
		catch(Exception e){
			e.printStackTrace();
		}

	}
	
	public String DOT = "#";
	
	private String eventTarget = "EventTarget";
	
	private String eventCallback = "EventCallback";

	public String getEventCallback() {
		return eventCallback;
	}

	public String getEventTarget() {
		return eventTarget;
	}
	
	public void run(Runnable r){
		// handler is static and is set only by initUaa, so calling this before initUaa throws
		// NullPointerException.
		handler.post(r);
	}
	
	public void sendMsgToUnity(final String event){
		UnityPlayer.UnitySendMessage(eventTarget, eventCallback, event);
		Log.d("gg",String.format("UaaBase-Send[target:%s callback:%s t event:%s]", eventTarget,eventCallback,event));
	}
	
	public void sendMsgToUnity(final String event,final String msg){
		// Example: event "pay" with msg "ok" sends "pay#ok" under the default separator.
		String sendmsg = event + DOT + msg;
		UnityPlayer.UnitySendMessage(eventTarget, eventCallback, sendmsg);
		Log.d("gg",String.format("UaaBase-Send[target:%s callback:%s t msg:%s]", eventTarget,eventCallback,sendmsg));
	}
	
	/**
	 * Sends to the stored target but uses the given method name instead of the stored callback.
	 */
	public void sendMulEventMsgToUnity(String eventCallback, Object... objs){

		StringBuilder callbackMsg = new StringBuilder();
		for(int i = 0; i < objs.length; i++){
			// The separator goes only between values, so "a", 1 gives "a#1"; with no arguments an
			// empty string is sent.
			if(i != 0 )callbackMsg.append(DOT);
			callbackMsg.append(objs[i]);
		}
		UnityPlayer.UnitySendMessage(eventTarget, eventCallback, callbackMsg.toString());

	}

	public void setDOT(String dOT) {
		DOT = dOT;
	}

	public void setEventCallback(String eventCallback) {
		this.eventCallback = eventCallback;
	}

	public void setEventTarget(String eventTarget) {
		this.eventTarget = eventTarget;
	}

	@Override
	public void onDestroy() {
		//用于activity的生命周期回调
	}

	@Override
	public void onPause() {
		//用于activity的生命周期回调
	}

	@Override
	public void onResume() {
		//用于activity的生命周期回调
	}
}
