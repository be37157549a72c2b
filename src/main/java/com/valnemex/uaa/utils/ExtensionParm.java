/*
 * Splits a pipe-delimited string into extra values and joins them back with any separator.
 */
package com.valnemex.uaa.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ExtensionParm {
	public Object[] extValues;

	public ExtensionParm(String str) {
		Log.i("gg", "parse:[" + str + "]");
		// Limit -1 keeps empty parts, so "a||" yields three values: a and two empty strings.
		String[] strs = str.split("\\|", -1);
		int i = 0;
		List<String> vals = new ArrayList<String>();
		for (; i < strs.length; i++) {
			vals.add(strs[i]);
		}
		this.extValues = vals.toArray();
	}

	public String toString(String split) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < extValues.length; i++) {
			// The separator is written before every value, so a and b joined with "," give ",a,b".
			sb.append(split).append(extValues[i]);
		}
		Log.i("gg", "toString:[" + sb.toString() + "] by [" + split + "]");
		return sb.toString();
	}
}
