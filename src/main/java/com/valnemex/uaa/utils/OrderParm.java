/*
 * Parses an underscore-joined bill number of the form serverId_accountId_roleId, followed by
 * optional trailing parts, and keeps the raw string for toString.
 */
package com.valnemex.uaa.utils;

import java.util.ArrayList;
import java.util.List;

public class OrderParm {
	private static final int BASE_FIELD_COUNT = 3;
	
	private String rawValue = "";
	
	public Object[] extValues;


	/** 区服 serverId_userId_roleId*/
	public String serverId;
	
	/** 用户ID serverId_userId_roleId */
	public String accountId;
	
	/** 角色ID serverId_userId_roleId */
	public String roleId;
	
	
	public OrderParm(String billNo){
		this.rawValue = billNo;
		// A split without a limit drops trailing empty parts, so "s_u_r_" gives three parts, not
		// four.
		String[] ns = billNo.split("_");
		
		int i = 0;
		// With fewer than three parts the ids stay null and every part goes to extValues; for
		// example, "s1_u2" gives two extra values.
		if(ns.length >= BASE_FIELD_COUNT){
			this.serverId = ns[i++];
			this.accountId = ns[i++];
			this.roleId = ns[i++];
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
