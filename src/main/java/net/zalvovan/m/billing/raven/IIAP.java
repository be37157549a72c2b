/*
 * Common calls of a store's billing: set up for a game code, list purchases still held, buy a
 * product, and consume held purchases. IAPFactory picks the implementation for a StoreType.
 */
package net.zalvovan.m.billing.raven;

import android.app.Activity;
import android.content.Context;

import java.util.List;

import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnInitializeListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;

/**
 * One store's billing. Each answer reaches its listener through IAP's on... methods.
 */
public interface IIAP {

	void initialize(Context context, String gameCode, OnInitializeListener listener);

	void getRemainTransactions(Context context, OnGetRemainTransactionsListener listener);

	/**
	 * Older form taking a product key and id; GoogleIAP forwards it to the newer form.
	 */
	@Deprecated
	void purchase(Activity activity, long productKey, String productId, OnPurchaseListener listener);

	void purchase(Activity activity, String skuId, long timeStamp, OnPurchaseListener listener);

	void consumeItems(Context context, List<Purchase> products, OnConsumeItemsListener listener);
}
