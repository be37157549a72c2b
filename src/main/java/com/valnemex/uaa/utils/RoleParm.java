/*
 * Parses a pipe-delimited role string into id, name and level when at least three parts exist.
 * Further parts go to extValues, and toString returns the raw input.
 */
package com.valnemex.uaa.utils;

import java.util.ArrayList;
import java.util.List;

public class RoleParm {
	private static final int BASE_FIELD_COUNT = 3;
	
	private String rawValue = "";
	
	public Object[] extValues;


	/** 角色id */
	public String roleId;
	
	/** 角色名称 */
	public String roleName;
	
	/** 角色等级 */
	public String roleLevel;
	
	
	public RoleParm(String role){
		this.rawValue = role;
		// Without a limit, trailing empty parts are dropped, unlike the -1 splits in the other
		// parameter classes.
		String[] ns = role.split("\\|");
		
		int i = 0;
		// The level stays a string here, so no number parse can fail; with under three parts all
		// three fields stay null.
		if(ns.length >= BASE_FIELD_COUNT){
			this.roleId = ns[i++];
			this.roleName = ns[i++];
			this.roleLevel = ns[i++];
		}
		
		List<String> vals = new ArrayList<String>();
		for (; i < ns.length; i++) {
			vals.add(ns[i]);
		}
		this.extValues = vals.toArray();
	}
	
	
	@Override
	public final String toString(){
		return this.rawValue;
	}

}
