/*
 * Caches the game's product list in a private SharedPreferences file under two keys, version and
 * products. serviceSkuList refreshes the cache on a new thread: it asks SkuEnvironment's version
 * URL, and only when that version differs from the kept one does it download the list and store
 * both keys. querySkuList reads the kept list on the caller's thread, filters it and answers
 * through IAP.onSkuList, so it fails until a refresh has stored a list.
 */
package net.zalvovan.m.billing.raven.sku;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.IAPSku;
import net.zalvovan.m.billing.raven.listener.OnSkuListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the game's product list on the device, with its version, and answers it by category.
 */
public class SkuManager {

	private static final String TAG = "SkuManager";
	private static final String PREFS = "net.zalvovan.m.billing.raven.sku";
	private static final String KEY_VERSION = "version";
	private static final String KEY_PRODUCTS = "products";

	private final Context mContext;

	public SkuManager(Context context) {
		mContext = context;
	}

	/**
	 * Off the UI thread: asks the product server for the version of the game's list and, when it
	 * changed, loads the list and keeps it with that version.
	 */
	public void serviceSkuList(Activity activity, final String storeType, final String gameCode) {
		// Each call starts its own thread, and the outcome is only logged; no listener is told.
		new Thread(new Runnable() {
			@Override
			public void run() {
				updateSkuList(storeType, gameCode);
			}
		}, TAG).start();
	}

	private void updateSkuList(String storeType, String gameCode) {
		SkuEnvironment env = new SkuEnvironment(mContext);
		if (env.isError()) {
			IAP.logIAP(TAG, "SKU Environment error");
			return;
		}
		try {
			// Both values are URL-encoded: gameCode "g 1" with storeType "google" gives
			// "?gameCode=g+1&storeType=google". The same query goes to both URLs.
			String query = "?gameCode=" + URLEncoder.encode(gameCode, "UTF-8")
					+ "&storeType=" + URLEncoder.encode(storeType, "UTF-8");
			JSONObject check = request(env.getVersionUrl() + query);
			String version = check.getString("version");
			SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			// A matching version skips the download, so the list is fetched only when the server's
			// version changes.
			if (version.equals(prefs.getString(KEY_VERSION, null))) {
				IAP.logIAP(TAG, "SKU list is up to date : " + version);
				return;
			}
			JSONArray products = request(env.getSkuListUrl() + query).getJSONArray("products");
			// One commit writes both keys together, so the kept version describes the kept list.
			// commit writes synchronously, which this background thread can afford.
			prefs.edit().putString(KEY_VERSION, version).putString(KEY_PRODUCTS, products.toString()).commit();
			IAP.logIAP(TAG, "SKU list " + version + " : " + products.length() + " products");
		} catch (IOException e) {
			IAP.logIAP(TAG, "SKU list failed : " + e);
		} catch (JSONException e) {
			IAP.logIAP(TAG, "SKU list failed : " + e);
		}
	}

	/** The server's answer; one whose resCode is not 0 throws. */
	private static JSONObject request(String url) throws IOException, JSONException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Ten-second limits apply to connecting and to each read.
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		try {
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			JSONObject response = new JSONObject(out.toString("UTF-8"));
			// A body without resCode throws JSONException instead, and missing version or products
			// fields fail the same way in the caller.
			if (response.getInt("resCode") != 0) {
				throw new IOException(url + " : resCode " + response.getInt("resCode"));
			}
			return response;
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Answers the kept products of that category, or of every category when all is true. None
	 * kept, or an environment error, is a failure.
	 */
	public void querySkuList(boolean all, String category, OnSkuListener listener) {
		String kept = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_PRODUCTS, null);
		// The kept list is read before the environment check; if either fails, the answer is a
		// failure with an empty list.
		if (new SkuEnvironment(mContext).isError() || kept == null) {
			IAP.onSkuList(new IAPResult(IAPResult.RESULT_FAIL, "no SKU list"), new ArrayList<IAPSku>());
			return;
		}
		List<IAPSku> skuList = new ArrayList<IAPSku>();
		try {
			JSONArray products = new JSONArray(kept);
			for (int i = 0; i < products.length(); i++) {
				JSONObject product = products.getJSONObject(i);
				// Matching is exact and case-sensitive. With kept categories "gem" and "item",
				// querySkuList(false, "gem", l) answers one product, and a category that matches
				// none answers success with an empty list.
				if (all || product.getString("category").equals(category)) {
					skuList.add(new IAPSku(product.getString("productId"), product.getString("category"),
							product.getString("productName"), product.getString("price")));
				}
			}
		} catch (JSONException e) {
			// A product missing any field drops the whole answer, including products already
			// matched.
			IAP.onSkuList(new IAPResult(IAPResult.RESULT_FAIL, e.toString()), new ArrayList<IAPSku>());
			return;
		}
		IAP.onSkuList(new IAPResult(IAPResult.RESULT_SUCCESS, "success"), skuList);
	}
}
