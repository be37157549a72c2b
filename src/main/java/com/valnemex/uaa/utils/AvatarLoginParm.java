/*
 * Role login parameters carried as one delimited string. parse fills five fixed fields in order:
 * role id, role name, level, server id and server name. Any remaining parts are kept as extra
 * values, and toString(split) rebuilds the same layout.
 */
package com.valnemex.uaa.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AvatarLoginParm {
	private static final int EXT_START_INDEX = 5;
	
	public String roleId;			//角色ID
	
	public String roleName;			//角色名
	
	public int roleLevel;			//角色等级
	
	public int serverId;			//区服ID
	
	public String serverName;		//区服名称
	
	public Object[] extValues;
	
	
	
	public AvatarLoginParm parse(String str,String split){
		Log.i("gg","parse:[" + str + "] by ["+split+"]");
		// The split argument is a regex, so a pipe must be passed escaped. Limit -1 keeps trailing
		// empty parts, so blank extra values survive the round trip.
		String[] strs = str.split(split,-1);
		int i = 0;
		this.roleId = strs[i++];
		this.roleName = strs[i++];
		// A non-numeric level or server id throws NumberFormatException, and fewer than five parts
		// throws ArrayIndexOutOfBoundsException.
		this.roleLevel = Integer.parseInt(strs[i++]);
		this.serverId =Integer.parseInt(strs[i++]);
		this.serverName = strs[i++];
		List<String> vals = new ArrayList<String>();
		// Example: "r1|Bob|3|7|S7|a|b" split by "\\|" leaves extValues holding a and b.
		for(; i< strs.length ; i++){
			vals.add(strs[i]);
		}
		this.extValues = vals.toArray();
		return this;
	}
	
	public String toString(String split){
		StringBuilder sb = new StringBuilder();
		sb.append(roleId).append(split);
		sb.append(roleName).append(split);
		sb.append(roleLevel).append(split);
		sb.append(serverId).append(split);
		sb.append(serverName);
		// extValues must already be set, normally by parse, or this loop throws on null.
		for(int i=0;i<extValues.length;i++){
			sb.append(split).append(extValues[i]);
		}
		Log.i("gg","toString:[" + sb.toString() + "] by ["+split+"]");
		return sb.toString();
	}
	
}
