/*
 * Static helpers for the updater: a blocking HTTP GET that builds a query string from a map and
 * returns the response body, UTF-8 URL encoding and decoding, and MD5 digests of a file or a
 * string as hex text. Failures are caught and printed or logged, and null is returned instead of
 * throwing, so callers must check the result.
 */
package com.valnemex.uaa.common;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpUtils {

	/**
	 * Values are appended through toString without encoding, so callers must encode them first,
	 * for example with UrlEncode. Returns the body with its line breaks removed, or null on any
	 * failure.
	 */
	public static String SendGet(String url, HashMap<String, ?> args) {
		BufferedReader reader = null;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append(url);
			boolean first = true;
			for (Map.Entry<String, ?> arg : args.entrySet()) {
				if (first)
					first = !sb.toString().contains("?");
				sb.append(first ? "?" : "&").append(arg.getKey()).append("=").append(arg.getValue());

			}
			Log.d("gg", "SendGet[" + sb.toString() + "]");
			HttpGet myget = new HttpGet(new URI(sb.toString()));
			HttpClient client = new DefaultHttpClient();
			HttpResponse mRes = client.execute(myget);
			reader = new BufferedReader(new InputStreamReader(mRes.getEntity()
					.getContent()));
			StringBuffer result = new StringBuffer("");
			String line = "";
			// readLine drops the line terminators, so a multi-line body comes back joined into one
			// line.
			while ((line = reader.readLine()) != null) {
				result.append(line);
			}
			reader.close();
			return result.toString();
		} catch (Exception e) {
			Log.e("gg", "", e);
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e1) {
					Log.e("gg", "", e1);
				}
			}
		}
		return null;
	}

	/**
	 * Uses form encoding, so a space becomes "+". Returns null only if UTF-8 were unsupported.
	 */
	public static String UrlEncode(String e){
		String result = null;
		try {
			result = URLEncoder.encode(e, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			Log.e("gg", "", e1);
		}
		return result;
	}
	public static String UrlDecoder(String e){
		String result = null;
		try {
			result = URLDecoder.decode(e, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			Log.e("gg", "", e1);
		}
		return result;
	}
	
	/**
	 * Returns "" for a null, missing or non-regular file, and null if reading fails. The hex comes
	 * from BigInteger, which drops leading zeros, so a digest whose first byte is below 0x10 gives
	 * fewer than 32 characters. updateAssembly hashes this text again.
	 */
	public static String MD5(File file) {
		if(file == null || !file.exists() || !file.isFile()){
			return "";
		}
		byte[] buf = new byte[1024];
		FileInputStream input = null;
		try{
			MessageDigest algorithm = MessageDigest.getInstance("MD5");
			input = new FileInputStream(file);
			while(true){
				int c = input.read(buf, 0, 1024);
				if (c != -1) {
					algorithm.update(buf, 0, c);
				} else {
					break;
				}
			}
			input.close();
			return new BigInteger(1, algorithm.digest()).toString(16);
		}catch (Exception e) {
			e.printStackTrace();
			if (input != null)
				try {
					input.close();
				} catch (Exception e1) {
					e.printStackTrace();
				}
		}
		return null;
	}
	/**
	 * Always gives 32 lowercase hex digits because a "0" is padded before each byte below 0x10;
	 * for example, byte 0x0A becomes "0a". Returns null only if MD5 or UTF-8 is unavailable.
	 */
	public static String MD5(String text) {
		final MessageDigest m;
		try {
			m = MessageDigest.getInstance("MD5");
			byte[] md5 = m.digest(text.getBytes("UTF-8"));
			StringBuffer hexString = new StringBuffer(md5.length << 1);
			for (byte b : md5) {
				if ((b & 0xFF) < 0x10)
					hexString.append("0");
				hexString.append(Integer.toHexString(b & 0xFF));
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException e1) {
			Log.e("gg", "", e1);
		} catch (UnsupportedEncodingException e) {
			Log.e("gg", "", e);
		}
		return null;
	}

}
