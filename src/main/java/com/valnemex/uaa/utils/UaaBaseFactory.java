/*
 * Static registry of UaaBase instances. build adds an instance and returns it, and unbuild removes
 * one. Each do method forwards the matching lifecycle call to every registered instance in
 * insertion order.
 */
package com.valnemex.uaa.utils;

import java.util.LinkedList;
import java.util.List;

public class UaaBaseFactory {
	
	private static List<UaaBase> bases = new LinkedList<UaaBase>();
	
	public static UaaBase build(UaaBase base){
		// There is no duplicate check, so building the same instance twice makes it receive each
		// lifecycle call twice.
		bases.add(base);
		return base;
	}
	
	public static UaaBase unbuild(UaaBase base){
		bases.remove(base);
		return base;
	}

	public static void doDestroy() {
		for(UaaBase base : bases){
			base.onDestroy();
		}
	}

	public static void doPause() {
		for(UaaBase base : bases){
			base.onPause();
		}
	}

	public static void doResume() {
		for(UaaBase base : bases){
			base.onResume();
		}
	}

}
