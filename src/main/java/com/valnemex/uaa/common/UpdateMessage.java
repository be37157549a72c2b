/*
 * Carries a text label and a payload from UpdateManager to the handler. It also reads the app's
 * signing certificates as one string, which UpdateManager folds into its check value.
 */
package com.valnemex.uaa.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

public class UpdateMessage {
	public String text;
	public Object data;
	UpdateManager owner;
	public UpdateMessage(){
	}
	public UpdateMessage(UpdateManager manager){
	}
	/**
	 * Joins the hex text of each signing certificate in the order PackageManager returns them. On
	 * any failure it logs and returns what it built so far, possibly "", so the check value is
	 * still computed.
	 */
	public static String getSignature(Context context){
		StringBuilder builder = new StringBuilder();
		try{
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			for(Signature sig: info.signatures){
				builder.append(sig.toCharsString());
			}
			Log.d("gg", "success[LocalUtils-Signature]");
		}catch(Exception e){
			e.printStackTrace();
			Log.d("gg", "error[LocalUtils-Signature]");
		}
		return builder.toString();
	}
	@SuppressWarnings("deprecation")
	private static String getSignatureOf(Context context, String packageName){
		StringBuilder builder = new StringBuilder();
		try{
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			for(Signature sig: info.signatures){
				builder.append(sig.toCharsString());
			}
			Log.d("gg", "success[LocalUtils-Signature]");
		}catch(Exception e){
			e.printStackTrace();
			Log.d("gg", "error[LocalUtils-Signature]");
		}
		return builder.toString();
	}
}
