/*
 * Runs on the thread that owns this Handler and turns UpdateManager's codes into a progress
 * percentage, status text and error dialogs. All wording comes from the strings that AssetsUtils
 * loaded. Subclasses supply the progress display, the status line, the activity that hosts
 * dialogs, and the action taken on completion. Codes not listed in the switch are ignored.
 */
package com.valnemex.uaa.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

public abstract class UpdateManagerHandler extends Handler {
	protected abstract void setProgress(int progress);
	protected abstract void showStatus(String status);
	protected abstract Activity getHandleActivity();
	protected abstract void onUpdateComplete(boolean isDynamic);
	/**
	 * Builds the dialog on the activity from getHandleActivity, so that activity must still be
	 * showing. The title and button text are null if the string file failed to load.
	 */
	private void showErrorDialog(String content){
		AlertDialog.Builder builder = new AlertDialog.Builder(getHandleActivity());
		builder.setTitle(AssetsUtils.GetInstance().getString("uaa_update_string_tishi"));
		builder.setMessage(content);
		builder.setPositiveButton(AssetsUtils.GetInstance().getString("uaa_update_string_queding"), new FinishOnClickListener(this));
		builder.create().show();
	}
	@Override
	public void handleMessage(Message msg) {
		// Every code that reads msgo is sent by UpdateManager with an UpdateMessage attached.
		UpdateMessage msgo = (UpdateMessage)msg.obj;
		switch (msg.what) {
		case UpdateManager.MSG_INIT:
			showStatus(AssetsUtils.GetInstance().getString("uaa_update_string_init"));
			break;
		case UpdateManager.MSG_COMPLETE:
			showStatus(AssetsUtils.GetInstance().getString("uaa_update_string_complete"));
			// The Boolean that updateAssembly sent is parsed back from its text form; for example,
			// "true" means the framework.zip path ran.
			onUpdateComplete(Boolean.parseBoolean(String.valueOf(msgo.data)));
			break;
		case UpdateManager.MSG_PROGRESS:
			// The fraction becomes a whole percent by truncation; for example, 0.257 becomes 25.
			int framework_p = (int) (Float.parseFloat(String.valueOf(msgo.data))*100);
			setProgress(framework_p);
			// The format string receives the percent and then the label, for example 25 and
			// "(3/40)".
			showStatus(String.format(AssetsUtils.GetInstance().getString("uaa_update_string_init_framework"), framework_p, msgo.text));
			break;
		case UpdateManager.MSG_COPY_LOCAL:
			int copy_l = (int) (Float.parseFloat(String.valueOf(msgo.data))*100);
			setProgress(copy_l);
			showStatus(String.format(AssetsUtils.GetInstance().getString("uaa_update_string_copy_local"), copy_l, msgo.text));
			break;
		case UpdateManager.MSG_COPY_NET:
			int copy_n = (int) (Float.parseFloat(String.valueOf(msgo.data))*100);
			setProgress(copy_n);
			showStatus(String.format(AssetsUtils.GetInstance().getString("uaa_update_string_copy_net"), copy_n, msgo.text));
			break;
		case UpdateManager.MSG_PACK_LOCAL:
			int pack_l = (int) (Float.parseFloat(String.valueOf(msgo.data))*100);
			setProgress(pack_l);
			showStatus(String.format(AssetsUtils.GetInstance().getString("uaa_update_string_pack_local"), pack_l, msgo.text));
			break;
		case UpdateManager.MSG_COPY_FRAMEWORK:
			int copy_f = (int) (Float.parseFloat(String.valueOf(msgo.data))*100);
			setProgress(copy_f);
			showStatus(String.format(AssetsUtils.GetInstance().getString("uaa_update_string_copy_framework"), copy_f, msgo.text));
			break;

		case UpdateManager.MSG_ERROR_UNEXPECTED:
			// Fills in the label and the exception message, then shows the result both as status
			// text and as a dialog.
			String error = String.format(AssetsUtils.GetInstance().getString("uaa_update_string_error_unexception"), msgo.text, msgo.data);
			showStatus(error);
			showErrorDialog(error);
			break;
		case UpdateManager.MSG_ERROR_NO_SDCARD:
			showErrorDialog(AssetsUtils.GetInstance().getString("uaa_update_string_error_no_sdcard"));
			break;
		case UpdateManager.MSG_ERROR_NET_FAILED:
			showErrorDialog(AssetsUtils.GetInstance().getString("uaa_update_string_error_net_failed"));
			break;
		case UpdateManager.MSG_ERROR_INVALID_SPACE:
			showErrorDialog(AssetsUtils.GetInstance().getString("uaa_update_string_error_invalid_space"));
			break;
		}
	}
	
}
