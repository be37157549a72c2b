/*
 * Runs the startup update of a framework archive and reports each stage to a Handler as messages.
 * update() picks a path from the activity's "framework.dynamic" meta-data. Without it, the
 * packaged Assembly-CSharp.dll is copied from assets. With it, the APK's assets are packed into
 * framework.zip on first run, a remote version file is read, and a newer remote archive is merged
 * over the local one. Both paths end by hashing the dll with the app signature into checkValue and
 * sending MSG_COMPLETE.
 */
package com.valnemex.uaa.common;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class UpdateManager {
	/**
	 * Codes below 1000 report state or progress. Codes from 1000 up are errors that
	 * UpdateManagerHandler shows in a dialog.
	 */
	static final int MSG_INIT = 1;
	static final int MSG_COMPLETE = 2;
	static final int MSG_PROGRESS = 3;
	static final int MSG_ERROR_UNEXPECTED = 1000;
	static final int MSG_ERROR_NO_SDCARD = 1001;
	static final int MSG_ERROR_NET_FAILED = 1002;
	static final int MSG_ERROR_INVALID_SPACE = 1003;
	static final int MSG_COPY_LOCAL = 101;
	static final int MSG_COPY_NET = 102;
	static final int MSG_PACK_LOCAL = 103;
	static final int MSG_COPY_FRAMEWORK = 104;
	private static String FRAMEWORK_ZIP_NAME = "framework.zip";
	/**
	 * Static, so it outlives the manager. It stays empty until updateAssembly runs and is then
	 * read through GetCheckValue.
	 */
	private static String checkValue = "";
	public static String GetCheckValue(){
		return checkValue;
	}
	private Handler handler;
	private Activity activity;
	private int retryCount;
	private String cacheName;
	private String localName;
	private String remoteName;
	private String packageName;
	public UpdateManager(Activity activity, Handler handler){
		this.activity = activity;
		this.handler = handler;
	}
	/**
	 * Progress payloads are Float fractions from 0 to 1, which the handler parses back through
	 * String.valueOf.
	 */
	private Message createMessage(int what, String name, Object data) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = new UpdateMessage(this);
		((UpdateMessage)msg.obj).text = name;
		((UpdateMessage)msg.obj).data = data;
		return msg;
	}
	/**
	 * getExternalFilesDir holds lasting files such as framework.zip and the version file.
	 * cacheFile uses the external cache for downloads and temp copies until they are moved or
	 * deleted.
	 */
	private File localFile(String name) {
		return new File(activity.getExternalFilesDir(""), name);
	}
	private File cacheFile(String name) {
		return new File(activity.getExternalCacheDir(), name);
	}
	/**
	 * Versions are compared as whole decimal numbers, so "12" is newer than "9". A null or
	 * non-numeric value throws NumberFormatException, which update() reports as an unexpected
	 * error.
	 */
	private static boolean isNewerVersion(String oldV, String newV){
		return (Long.parseLong(newV) > Long.parseLong(oldV));
	}
	/**
	 * Closes the stream after loading, so callers can pass a freshly opened stream inline.
	 */
	private static void loadProperties(Properties props, InputStream in) throws IOException {
		props.load(in);
		in.close();
	}
	/**
	 * Each chunk sends the bytes read so far over Content-Length, capped at 1 by Math.min; for
	 * example, 512 of 2048 bytes sends 0.25. The result is written into the external cache under
	 * the given name and replaces any earlier file there.
	 */
	private File downloadFile(String name, String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.connect();
		InputStream in = new BufferedInputStream(connection.getInputStream());
		File cachedFile = new File(activity.getExternalCacheDir(), name);
		OutputStream out = new FileOutputStream(cachedFile);
		byte[] buffer = new byte[1024];
		int len = 0;
		float s = 0;
		float c = connection.getContentLength();
		while ((len = in.read(buffer)) != -1) {
			s += len;
			out.write(buffer, 0, len);
			handler.sendMessage(createMessage(MSG_COPY_NET, name, Math.min(1f, s/c)));
		}
		in.close();
		out.close();
		connection.disconnect();
		return cachedFile;
	}
	/**
	 * A missing asset is logged and skipped without error. The copy keeps the asset path as its
	 * file name in the external files directory.
	 */
	private void copyAssetFile(String assets) throws IOException {
		AssetManager assetManager = activity.getAssets();
		InputStream in;
		try {
			in = assetManager.open(assets);
		} catch (IOException e) {
			Log.d("gg", "assets not found :" + assets);
			return;
		}
		File external = localFile(assets);
		OutputStream out = new FileOutputStream(external);
		byte[] buffer = new byte[1024];
		int len = 0;
		float s = 0;
		float c = in.available();
		while ((len = in.read(buffer)) != -1) {
			s += len;
			out.write(buffer, 0, len);
			handler.sendMessage(createMessage(MSG_COPY_LOCAL, assets, Math.min(1f, s/c)));
		}
		in.close();
		out.close();
	}
	/**
	 * Moves the downloaded version file into place so that later runs read it as the local
	 * version.
	 */
	private void moveCacheToLocal(String name){
		File local = localFile(name);
		File cache = cacheFile(name);
		cache.renameTo(local);
	}
	/**
	 * Copies every APK entry whose name starts with "assets/" into framework.zip and keeps the
	 * prefix in each name. The progress label counts entries, for example "(3/40)".
	 */
	private void packAssetsIntoZip() throws IOException {
		ZipFile zipFile = new ZipFile(new File(activity.getPackageCodePath()));
		List<ZipEntry> entrys = new ArrayList<ZipEntry>();
		Enumeration<? extends ZipEntry> entries = zipFile.entries();
		while (entries.hasMoreElements()) {
			ZipEntry zipEntry = entries.nextElement();
			String name = zipEntry.getName();
			if(name.startsWith("assets/")){
				entrys.add(zipEntry);
			}
		}
		File localFile = localFile(FRAMEWORK_ZIP_NAME);
		{
			ZipOutputStream zipos = new ZipOutputStream(new FileOutputStream(localFile));
			for (int i = 0; i < entrys.size(); i++) {
				ZipEntry zipEntry = entrys.get(i);
				InputStream is = zipFile.getInputStream(zipEntry);
				// The reused entry still holds its old compressed size, which ZipOutputStream
				// would check against its own output. -1 makes it accept the recompressed size.
				zipEntry.setCompressedSize(-1);
				zipos.putNextEntry(zipEntry);
				byte[] buffer = new byte[1024];
				int len = 0;
				float s = 0;
				float c = is.available();
				while ((len = is.read(buffer)) != -1) {
					s += len;
					zipos.write(buffer, 0, len);
					handler.sendMessage(createMessage(MSG_PROGRESS, String.format("(%d/%d)", i+1, entrys.size()), Math.min(1f, s/c)));
				}
				zipos.closeEntry();
			}
			zipFile.close();
			zipos.close();
		}
	}
	/**
	 * Pairs an entry with the archive it must be read from, so the merge can take each name from
	 * either zip.
	 */
	private class UpdateArchive{
		public ZipEntry entry;
		public ZipFile zipFile;
		public UpdateArchive(ZipEntry entry,ZipFile zipFile){
			this.entry = entry;
			this.zipFile = zipFile;
		}
	}
	/**
	 * Every entry of the old framework.zip goes into a map by name, then each entry of the
	 * downloaded zip replaces or adds to it, so the download wins on a clash. For example, old {a,
	 * b} with new {b, c} gives a from the old zip and b, c from the new one. The map is written as
	 * a fresh framework.zip, and the download and old copy are then deleted.
	 */
	private void mergeZip(String name)throws IOException{
		File localFile = localFile(FRAMEWORK_ZIP_NAME);
		File orginCache = cacheFile(FRAMEWORK_ZIP_NAME + ".temp");
		// A temp copy that already exists is used as the base instead of renaming framework.zip.
		// This happens when an earlier merge ended before its deletes.
		if(!orginCache.exists()){
			localFile.renameTo(orginCache);
		}
		ZipOutputStream zipos = new ZipOutputStream(new FileOutputStream(localFile(FRAMEWORK_ZIP_NAME)));
		// HashMap order means the merged entries are written in no fixed order.
		Map<String, UpdateArchive> updates = new HashMap<String, UpdateArchive>(); 
		ZipFile orginCacheFile = new ZipFile(orginCache);
		Enumeration<? extends ZipEntry> orginEntrys = orginCacheFile.entries();
		while(orginEntrys.hasMoreElements()){
			ZipEntry zipEntry = orginEntrys.nextElement();
			String zipName = zipEntry.getName();
			updates.put(zipName, new UpdateArchive(zipEntry, orginCacheFile));
		}
		File newCacheFile = cacheFile(name);
		ZipFile newFile = new ZipFile(newCacheFile);
		Enumeration<? extends ZipEntry> newEntrys = newFile.entries();
		while(newEntrys.hasMoreElements()){
			ZipEntry zipEntry = newEntrys.nextElement();
			String zipName = zipEntry.getName();
			updates.put(zipName, new UpdateArchive(zipEntry, newFile));
		}
		Iterator<UpdateArchive> archives = updates.values().iterator();
		int len_u = 0;
		// len_a is the merged entry count, so labels read, for example, "(5/120)".
		int len_a = updates.values().size();
		while (archives.hasNext()) {
			UpdateArchive archive = archives.next();
			++len_u;
			ZipEntry zipEntry = archive.entry;
			zipEntry.setCompressedSize(-1);
			zipos.putNextEntry(zipEntry);
			InputStream is = archive.zipFile.getInputStream(zipEntry);
			byte[] buffer = new byte[1024];
			int len = 0;
			float s = 0;
			float c = is.available();
			while ((len = is.read(buffer)) != -1) {
				s += len;
				zipos.write(buffer, 0, len);
				handler.sendMessage(createMessage(MSG_PACK_LOCAL, String.format("(%d/%d)", len_u, len_a), Math.min(1f, s/c)));
			}
			
		}
		orginCacheFile.close();
		newFile.close();
		zipos.close();
		newCacheFile.delete();
		orginCache.delete();
	}
	/**
	 * Copies the first framework.zip entry whose name contains the given text to name + ".temp" in
	 * the cache. The match is a substring test, so "x.dll" also matches "dir/x.dll". If no entry
	 * matches, the returned file is never created.
	 */
	private File extractEntry(String name)throws IOException {
		File out = cacheFile(name + ".temp");
		File local = localFile(FRAMEWORK_ZIP_NAME);
		ZipFile zipFile = new ZipFile(local);
		Enumeration<? extends ZipEntry> entries = zipFile.entries();
		while (entries.hasMoreElements()) {
			ZipEntry zipEntry = entries.nextElement();
			String zipName = zipEntry.getName();
			if(zipName.contains(name)){
				InputStream is = zipFile.getInputStream(zipEntry);
				OutputStream os = new FileOutputStream(out);
				byte[] buffer = new byte[1024];
				int len = 0;
				float s = 0;
				float c = is.available();
				while ((len = is.read(buffer)) != -1) {
					s += len;
					os.write(buffer, 0, len);
					handler.sendMessage(createMessage(MSG_COPY_FRAMEWORK, zipEntry.getName(), Math.min(1f, s/c)));
				}
				is.close();
				os.close();
				zipFile.close();
				return out;
			}
		}
		zipFile.close();
		return out;
	}
	/**
	 * Sets checkValue to MD5(MD5 of the dll bytes + signature text). With isUpdate the dll is read
	 * from framework.zip; otherwise it is read from the APK assets. The temp copy exists only to
	 * be hashed and is deleted afterwards.
	 */
	private void updateAssembly(boolean isUpdate) throws IOException {
		checkValue = UpdateMessage.getSignature(activity);
		File out;
		if(isUpdate){
			String name = "Assembly-CSharp.dll";
			out = cacheFile(name+ ".temp");
			File local = localFile(FRAMEWORK_ZIP_NAME);
			ZipFile zipFile = new ZipFile(local);
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry zipEntry = entries.nextElement();
				String zipEntryName = zipEntry.getName();
				// A substring match finds the dll under its full archive path. If no entry
				// matches, out is never written, MD5(File) returns "", and the value depends on
				// the signature alone.
				if(zipEntryName.contains(name)){
					InputStream is = zipFile.getInputStream(zipEntry);
					OutputStream os = new FileOutputStream(out);
					byte[] buffer = new byte[1024];
					int len = 0;
					float s = 0;
					float c = is.available();
					while ((len = is.read(buffer)) != -1) {
						s += len;
						os.write(buffer, 0, len);
						handler.sendMessage(createMessage(MSG_COPY_FRAMEWORK, zipEntry.getName(), Math.min(1f, s/c)));
					}
					is.close();
					os.close();
					break;
				}
			}
			zipFile.close();
		}else{
			String name = "Assembly-CSharp.dll";
			out = cacheFile(name+ ".temp");
			OutputStream os = new FileOutputStream(out);
			InputStream is = activity.getAssets().open("bin/Data/Managed/"+name);
			byte[] buffer = new byte[1024];
			int len = 0;
			float s = 0;
			float c = is.available();
			while ((len = is.read(buffer)) != -1) {
				s += len;
				os.write(buffer, 0, len);
				handler.sendMessage(createMessage(MSG_COPY_FRAMEWORK, name, Math.min(1f, s/c)));
			}
			is.close();
			os.close();
		}
		checkValue = HttpUtils.MD5(HttpUtils.MD5(out)+checkValue);
		out.delete();
		// The payload tells the handler which path ran; it reaches onUpdateComplete as isDynamic.
		handler.sendMessage(createMessage(MSG_COMPLETE, "framework.dynamic", isUpdate));
		
	}
	/**
	 * Blocks on file and network I/O. Every result, including each failure, reaches the UI only as
	 * a handler message.
	 */
	public void update() {
		try {
			handler.sendMessage(createMessage(MSG_INIT, null, null));
			ActivityInfo appInfo = activity.getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
			// Reads the flag from this activity's manifest meta-data; a missing key counts as
			// false.
			boolean isDynamic = appInfo.metaData.getBoolean("framework.dynamic", false);
			if(!isDynamic){
				updateAssembly(false);
			}else{
				Properties props = new Properties();
				Properties nets = new Properties();
				String state = Environment.getExternalStorageState();
				// The dynamic path keeps framework.zip and the version file in external storage,
				// so it stops here with an error when that storage is not mounted.
				if (!state.equals(Environment.MEDIA_MOUNTED)) {
					handler.sendMessage(createMessage(MSG_ERROR_NO_SDCARD, null, null));
					return;
				}
				File defaultVersionFile = localFile("frameworkVersion.txt");
				// No local version file means framework.zip has not been built yet, so it is
				// packed from the APK first.
				if(!defaultVersionFile.exists()){
					packAssetsIntoZip();//pack the APK's assets into framework.zip
					copyAssetFile("frameworkVersion.txt");//copy frameworkVersion.txt to external storage
				}else{
					loadProperties(props, new FileInputStream(localFile("frameworkVersion.txt")));
					Properties built = new Properties();
					loadProperties(built, activity.getAssets().open("frameworkVersion.txt"));
					//if the bundled version is newer than the local one,
					//drop the local one and start over
					if(isNewerVersion(props.getProperty("pkg.version"), built.getProperty("pkg.version"))){
						defaultVersionFile.delete();
						// The recursive call takes the first-run branch, because the file was just
						// deleted, so it nests only one level.
						update();
						return;
					}
				}
				// Loaded again on both branches, so that props holds the current local version on
				// the first-run branch too.
				loadProperties(props, new FileInputStream(localFile("frameworkVersion.txt")));
				// The local file supplies the remote version URL. The download stays in the cache
				// until moveCacheToLocal, so a failure before then keeps the old version number
				// and the next run tries again.
				File netFile = downloadFile("frameworkVersion.txt", props.getProperty("framework.version.url"));
				loadProperties(nets, new FileInputStream(netFile));
				String oldFV = props.getProperty("framework");
				// For example, local framework 7 with remote 8 downloads and merges; remote 7
				// keeps the current archive.
				boolean upgradeFV = isNewerVersion(oldFV, nets.getProperty("framework"));
				if(upgradeFV){
					downloadFile(FRAMEWORK_ZIP_NAME, nets.getProperty("framework.url"));
					mergeZip(FRAMEWORK_ZIP_NAME);
				}
				props.clear();
				nets.clear();
				moveCacheToLocal("frameworkVersion.txt");
				// Runs even when nothing was downloaded, hashing the dll from the current
				// framework.zip.
				updateAssembly(true);
			}
		} catch (MalformedURLException e) {
			Log.e("gg", "", e);
			handler.sendMessage(createMessage(MSG_ERROR_NET_FAILED, null, null));
		} catch (ConnectException e) {
			Log.e("gg", "", e);
			handler.sendMessage(createMessage(MSG_ERROR_NET_FAILED, null, null));
		} catch (IOException e) {
			// A full disk is recognised by the text "write failed" in the exception message. Any
			// other I/O failure is shown with its message.
			if(String.valueOf(e.getMessage()).contains("write failed")){
				handler.sendMessage(createMessage(MSG_ERROR_INVALID_SPACE, null, null));
			}else{
				handler.sendMessage(createMessage(MSG_ERROR_UNEXPECTED, "error", e.getMessage()));
			}
			Log.e("gg", "["+e.getMessage()+"]", e);
		} catch (Exception e) {
			handler.sendMessage(createMessage(MSG_ERROR_UNEXPECTED, "error", e.getMessage()));
			Log.e("gg", "["+e.getMessage()+"]", e);
		}
	}
}
