package com.valnemex.uaa.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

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
	
	public static void NewInstance(Context context){
		if(instance==null){
			instance = new AssetsUtils();
		}
		instance.assets = context.getAssets();
		
	}
	
	public String getString(String key) {
		return properties.getProperty(key);
		
	}
	public boolean initString(String file){
		try {
			InputStream is = assets.open(file);
            InputStreamReader reader = new InputStreamReader(is, "utf-8");
            properties.load(reader);  
	        reader.close();
        } catch (Exception ex) {
            Log.d("gg", "", ex);
        }
		return false;
	}
	public Bitmap getBitmap(String file){
		Bitmap bitmap = null;
		try {
			InputStream is = assets.open(file);
            bitmap = BitmapFactory.decodeStream(is);
        } catch (Exception ex) {
            Log.d("gg", "", ex);
        }
		return bitmap;
	}
}
