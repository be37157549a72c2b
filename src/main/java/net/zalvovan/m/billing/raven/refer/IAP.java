/*
 * A static facade over one store-specific IIAP backend and a SkuManager. createIAP has to succeed
 * first, because it picks the backend for a store type and caches it. Each request method then
 * records the caller's listener and forwards to the backend. The on* methods pass backend
 * callbacks to the listener last recorded for that kind. Every method works on a single shared
 * instance reached through get(). When debugging is on, log lines also collect in a static buffer.
 */
package net.zalvovan.m.billing.raven.refer;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.List;

import net.zalvovan.m.billing.raven.IIAP;
import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.impl.factory.IAPFactory;
import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnInitializeListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.listener.OnSkuListener;
import net.zalvovan.m.billing.raven.listener.OnSuggestListener;
import net.zalvovan.m.billing.raven.sku.SkuManager;

public class IAP {

	/**
	 * Caches the shared instance per thread, so each thread takes the lock only on its first call.
	 */
	static final ThreadLocal<IAP> perThreadInstance = new ThreadLocal<IAP>();
	static final Object lock = new Object();
	static IAP theInstance;

	private IIAP iap = null;
	private SkuManager sku = null;
	private StoreType type = null;

	private OnInitializeListener initializeListener = null;
	private OnPurchaseListener purchaseListener = null;
	private OnGetRemainTransactionsListener getRemainTransactionListener = null;
	private OnConsumeItemsListener consumeListener = null;
	private OnSkuListener skuListener = null;
	private OnSuggestListener suggestListener = null;

	/**
	 * Keeps one backend per store type, so later createIAP calls with the same type reuse it.
	 */
	private static final HashMap<StoreType, IIAP> iapFactory = new HashMap<StoreType, IIAP>();

	private final static String VERSION = "3.0.0_r1";

	public static String getVersion() {
		return VERSION;
	}

	public static String getVersion(StoreType type) {
		return type.getVersion();
	}

	private static boolean isDebuggable = false;
	private static boolean isSkuService = false;
	/**
	 * Collects every logged line for getLog, and nothing here clears it.
	 */
	private static StringBuffer logString = new StringBuffer();

	public static void logIAP(String tag, String log) {

		// Lines are kept only while debugging is on, a flag that createIAP sets.
		if (isDebuggable) {
			Log.i(tag, log);
			logString.append("[" + tag + "] " + log);
			logString.append("\n");
		}
	}

	public static String getLog() {
		return logString.toString();
	}

	public static boolean getDebuggable() {
		return isDebuggable;
	}

	public static boolean getSkuService() {
		return isSkuService;
	}

	/**
	 * isDebuggable is set even when this returns false. It returns false only when the factory
	 * gives no backend.
	 */
	public static boolean createIAP(StoreType type, boolean isDebug) {
		boolean retval = false;
		isDebuggable = isDebug;
		IAP instance = IAP.get();
		if (instance != null) {

			instance.type = type;
			instance.iap = getFactory(type);

			if (instance.iap != null)
				retval = true;
		}

		return retval;
	}

	public static boolean createIAP(String storeType, boolean isDebug) {
		StoreType type = StoreType.getType(storeType);

		// An unknown store name returns false and leaves all state as it was.
		if (type == null)
			return false;
		else
			return createIAP(type, isDebug);
	}

	public static void startupSkuService(Activity activity, StoreType type, String gameCode) {

		IAP instance = IAP.get();
		// The SkuManager is built lazily and shared with skuList, so the activity passed on the
		// first call stays in use.
		if (instance.sku == null)
			instance.sku = new SkuManager(activity);

		isSkuService = true;
		instance.sku.serviceSkuList(activity, type.getType(), gameCode);
	}

	public static String getStoreType() {

		IAP instance = IAP.get();
		// Returns null until createIAP has set a backend.
		if (instance.iap == null)
			return null;
		else
			return instance.type.getType();
	}

	public static void initialize(Context context, String gameCode, OnInitializeListener listener) {
		IAP instance = IAP.get();
		instance.initializeListener = listener;
		// createIAP must have succeeded first, since iap is dereferenced here.
		instance.iap.initialize(context, gameCode, listener);
	}

	public static void getRemainTransactions(Context context, OnGetRemainTransactionsListener listener) {
		IAP instance = IAP.get();
		instance.getRemainTransactionListener = listener;
		instance.iap.getRemainTransactions(context, listener);
	}

	@Deprecated
	public static void purchase(Activity activity, long productKey, String productId, OnPurchaseListener listener) {
		IAP instance = IAP.get();
		instance.purchaseListener = listener;
		instance.iap.purchase(activity, productKey, productId, listener);
	}

	public static void purchase(Activity activity, String skuId, long timeStamp, OnPurchaseListener listener) {
		IAP instance = IAP.get();
		instance.purchaseListener = listener;
		instance.iap.purchase(activity, skuId, timeStamp, listener);
	}

	public static void consumeItems(Context context, List<Purchase> products, OnConsumeItemsListener listener) {
		IAP instance = IAP.get();
		instance.consumeListener = listener;
		instance.iap.consumeItems(context, products, listener);
	}

	public static void skuList(Context context, String category, OnSkuListener listener) {
		IAP instance = IAP.get();
		instance.skuListener = listener;

		if (instance.sku == null) {
			instance.sku = new SkuManager(context);
		}

		instance.sku.querySkuList(false, category, listener);
	}

	/**
	 * Each callback goes to the listener from the most recent request of that kind. There is only
	 * one slot per kind, so a newer request replaces the earlier listener.
	 */
	public static void onInitialize(IAPResult result) {
		IAP instance = IAP.get();
		instance.initializeListener.onInitialize(result);
	}

	public static void onPurchase(IAPResult result, Purchase purchase) {
		IAP instance = IAP.get();
		instance.purchaseListener.onPurchase(result, purchase);
	}

	public static void onGetRemainTransactions(IAPResult result, List<Purchase> purchases) {
		IAP instance = IAP.get();
		instance.getRemainTransactionListener.onGetRemainTransactions(result, purchases);
	}

	public static void onConsumeItems(IAPResult result) {
		IAP instance = IAP.get();
		instance.consumeListener.onConsumeItems(result);
	}

	public static void onSkuList(IAPResult result, List<IAPSku> skuList) {
		IAP instance = IAP.get();
		instance.skuListener.onSkuList(result, skuList);
	}

	private static IIAP getFactory(StoreType type) {
		IIAP iap;
		// A null result from the factory is cached as well, so later calls for that type return
		// null without asking the factory again.
		if (iapFactory.containsKey(type)) {
			iap = iapFactory.get(type);
		} else {
			iap = IAPFactory.create(type);
			iapFactory.put(type, iap);
		}

		return iap;
	}

	private static IAP get() {
		IAP instance = IAP.perThreadInstance.get();

		if (instance == null) {
			// Checks again under the lock, so threads that race on their first call all end up
			// with the same instance.
			synchronized (lock) {
				instance = theInstance;
				if (instance == null) {
					instance = new IAP();
					theInstance = instance;
				}
			}
			IAP.perThreadInstance.set(instance);
		}
		return instance;
	}

}
