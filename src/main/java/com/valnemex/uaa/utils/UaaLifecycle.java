/*
 * Activity lifecycle hooks that UaaBaseFactory forwards to each registered UaaBase.
 */
package com.valnemex.uaa.utils;

public interface UaaLifecycle {
	
	public void onDestroy();
	
	public void onPause();
	
	public void onResume();
}
