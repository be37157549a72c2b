/*
 * Update handler bound to one UpdateLanucherActivity. It shows progress and status text in that
 * activity's update view. When the update completes, it opens the next screen through an implicit
 * intent and closes the update screen.
 */
package com.valnemex.uaa.common;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class LanucherUpdateHandler extends UpdateManagerHandler {

	private UpdateLanucherActivity activity;
	

	LanucherUpdateHandler(UpdateLanucherActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final void setProgress(int progress) {
		// The progress bar is created hidden in UpdateView, so the first progress report is what
		// makes it visible.
		this.activity.updateView.progressBar.setVisibility(View.VISIBLE);
		this.activity.updateView.progressBar.setProgress(progress);
	}

	@Override
	protected final void showStatus(String value) {
		this.activity.updateView.messageText.setVisibility(View.VISIBLE);
		this.activity.updateView.messageText.setText(value);
	}

	@Override
	protected final Activity getHandleActivity() {
		return this.activity;
	}
	
	@Override
	protected final void onUpdateComplete(boolean framework){
		// The implicit intent is limited to this app's own package, so only an activity here that
		// declares this action can receive it.
		Intent intent = new Intent();
		intent.setAction("com.valnemex.uaa.utils.update.action.lanucher");
		intent.setPackage(this.getHandleActivity().getPackageName());
		// Passes the completion flag on under the framework.dynamic key for the started activity
		// to read.
		intent.putExtra("framework.dynamic", framework);

		this.getHandleActivity().startActivity(intent);
		this.getHandleActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		
		// Finishing after startActivity removes the update screen from the back stack, so Back
		// does not return to it.
		this.getHandleActivity().finish();
	}

}
