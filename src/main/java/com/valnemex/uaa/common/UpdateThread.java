/*
 * Background thread that runs one update by building an UpdateManager from the activity and that
 * activity's handler.
 */
package com.valnemex.uaa.common;

final class UpdateThread extends Thread {
	
	private UpdateLanucherActivity activity;

	UpdateThread(UpdateLanucherActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		new UpdateManager(this.activity, this.activity.handler).update();
	}
}
