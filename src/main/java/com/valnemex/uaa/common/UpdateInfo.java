/*
 * Carries a private name and an arbitrary data object; construction takes an UpdateManager.
 */
package com.valnemex.uaa.common;

public final class UpdateInfo {
	
	private UpdateManager manager;
	
	public UpdateInfo(UpdateManager manager){
		
	}
	
	private String name;
	
	private Object data;
}
