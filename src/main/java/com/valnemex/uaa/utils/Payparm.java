/*
 * Payment parameters read from a delimited string: bill number, price, description, product id and
 * access token, then any extra values. The bill number is parsed further into an OrderParm.
 * toString(split) writes the fields back in the same order.
 */
package com.valnemex.uaa.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Payparm {
	private static final int EXT_START_INDEX = 5;
	
	public Payparm(){
		
	}
	
	public Payparm(String str){
		// A pipe is a regex metacharacter, so it is escaped to split on a literal pipe.
		this.parse(str, "\\|");
	}
	
	public OrderParm billNo;

	public float price;

	public String desc;
	
	public String productId;
	
	public String accessToken;
	
	public Object[] extValues;
	
	public Payparm parse(String str,String split){
		Log.i("gg","parse:[" + str + "]");
		String[] strs = str.split(split,-1);
		int i = 0;
		this.billNo = new OrderParm(strs[i++]);
		// A non-numeric price throws NumberFormatException, and fewer than five parts throws
		// ArrayIndexOutOfBoundsException.
		this.price = Float.parseFloat(strs[i++]);
		this.desc = strs[i++];
		this.productId = strs[i++];
		this.accessToken = strs[i++];
		List<String> vals = new ArrayList<String>();
		for(; i< strs.length ; i++){
			vals.add(strs[i]);
		}
		this.extValues = vals.toArray();
		return this;
	}
	
	public String toString(String split){
		StringBuilder sb = new StringBuilder();
		// OrderParm.toString returns the raw bill number, so it is written back unchanged.
		sb.append(billNo).append(split);
		// A float prints with a decimal point, so an input price of "6" comes back as "6.0".
		sb.append(price).append(split);
		sb.append(desc).append(split);
		sb.append(productId).append(split);
		sb.append(accessToken);
		for(int i=0;i<extValues.length;i++){
			sb.append(split).append(extValues[i]);
		}
		Log.i("gg","toString:[" + sb.toString() + "] by ["+split+"]");
		return sb.toString();
	}
}
