/*
 * Resolves resource ids by name at runtime in the activity's own package, for strings, layouts and
 * view ids. NewInstance must run first, and each call rebinds the shared instance to the given
 * activity.
 */
package com.valnemex.uaa.common;

import android.app.Activity;
import android.content.res.Resources;

public class ResourcesUtils{
	private static ResourcesUtils instance;
	private Resources resources;
	private String packageName;
	
	public final static ResourcesUtils GetInstance(){
		return instance;
	}
	public static void NewInstance(Activity activity){
		if(instance == null){
			instance = new ResourcesUtils();
		}
		instance.resources = activity.getResources();
		instance.packageName = activity.getPackageName();
		
	}
	public String getString(String name){
		int id = getStringId(name);
		return resources.getString(id);
	}
	/**
	 * getIdentifier returns 0 when no resource of that name and type exists. getString then passes
	 * 0 on to Resources.getString, which throws for it.
	 */
	public int getStringId(String name){
		return resources.getIdentifier(name, "string", packageName);
	}
	public int getLayoutId(String name){
		return resources.getIdentifier(name, "layout", packageName);
	}
	public int getId(String name){
		return resources.getIdentifier(name, "id", packageName);
	}
}
