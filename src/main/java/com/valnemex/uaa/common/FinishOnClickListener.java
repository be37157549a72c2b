/*
 * Dialog click listener that, whichever button it is attached to, finishes the activity that the
 * given update handler returns from getHandleActivity.
 */
package com.valnemex.uaa.common;

import android.content.DialogInterface;

final class FinishOnClickListener implements DialogInterface.OnClickListener {
	
	private UpdateManagerHandler handler;
	
	FinishOnClickListener(UpdateManagerHandler handler){
		this.handler = handler;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {	
		
		this.handler.getHandleActivity().finish();
		
	}

}
