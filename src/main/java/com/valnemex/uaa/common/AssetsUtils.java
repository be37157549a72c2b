/*
 * Holds the app's AssetManager for the whole process, loads key/value text assets into one
 * Properties table, and decodes image assets into bitmaps. NewInstance must run before GetInstance
 * returns anything but null, and initString must succeed before getString finds any key.
 */
package com.valnemex.uaa.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class AssetsUtils{
	private static AssetsUtils instance;
	private AssetManager assets;
	private Properties properties;

	public AssetsUtils(){
		this.properties = new Properties();
	}
	
	public static AssetsUtils GetInstance(){
		return instance;
	}
	
	/**
	 * Creates the shared instance once but rebinds its AssetManager on every call, so a later
	 * Context replaces an earlier one.
	 */
	public static void NewInstance(Context context){
		if(instance==null){
			instance = new AssetsUtils();
		}
		instance.assets = context.getAssets();
		
	}
	
	/**
	 * Returns null for a key that no loaded file defines, including every key before initString
	 * succeeds.
	 */
	public String getString(String key) {
		return properties.getProperty(key);
		
	}
	/**
	 * Reads the asset as UTF-8, so non-ASCII values load as written. A second call merges its keys
	 * into the same table, and later values overwrite earlier ones. Returns false on any failure
	 * and keeps the entries already loaded.
	 */
	public boolean initString(String file){
		InputStreamReader reader = null;
		try {
			InputStream is = assets.open(file);
            reader = new InputStreamReader(is, "utf-8");
            properties.load(reader);  
	        reader.close();
	        return true;
        } catch (Exception ex) {
            Log.d("gg", "", ex);
            if (reader != null) {
            	try {
            		reader.close();
            	} catch (IOException e1) {
            		Log.d("gg", "", e1);
            	}
            }
        }
		return false;
	}
	/**
	 * Returns null when the asset is missing or cannot be decoded.
	 */
	public Bitmap getBitmap(String file){
		Bitmap bitmap = null;
		try {
			InputStream is = assets.open(file);
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception ex) {
            Log.d("gg", "", ex);
        }
		return bitmap;
	}
}
