/*
 * Maps the IIAP calls onto InAppBillingService and reports each answer through IAP's static
 * callbacks. Initializing only reports success. A purchase's payload is written as the decimal
 * time stamp and read back with Long.parseLong when owned receipts are listed, so listed purchases
 * keep their transaction ids.
 */
package net.zalvovan.m.billing.raven.impl;

import android.app.Activity;
import android.content.Context;

import com.android.vending.billing.InAppBillingService;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.billing.raven.IIAP;
import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnInitializeListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;

/**
 * Google Play billing. The transaction id of a purchase is the time stamp, or the product key of
 * the deprecated form, and goes to the store as the purchase's payload.
 */
public class GoogleIAP implements IIAP {

	private static final String TAG = "GoogleIAP";

	@Override
	public void initialize(Context context, String gameCode, OnInitializeListener listener) {
		IAP.logIAP(TAG, "initialize gameCode : " + gameCode);
		IAP.onInitialize(new IAPResult(IAPResult.RESULT_SUCCESS, "success"));
	}

	@Override
	public void getRemainTransactions(Context context, OnGetRemainTransactionsListener listener) {
		List<Purchase> purchases = new ArrayList<Purchase>();
		for (InAppBillingService.Receipt receipt : InAppBillingService.getOwned()) {
			// A payload that is not a decimal long makes parseLong throw NumberFormatException out
			// of this method before any result is reported.
			purchases.add(new Purchase(Long.parseLong(receipt.payload), receipt.sku, receipt.token));
		}
		IAP.logIAP(TAG, "getRemainTransactions : " + purchases.size());
		IAP.onGetRemainTransactions(new IAPResult(IAPResult.RESULT_SUCCESS, "success"), purchases);
	}

	@Deprecated
	@Override
	public void purchase(Activity activity, long productKey, String productId, OnPurchaseListener listener) {
		// Arguments are swapped into the newer order: productId becomes the SKU, and productKey
		// becomes the time stamp and transaction id.
		purchase(activity, productId, productKey, listener);
	}

	@Override
	public void purchase(Activity activity, String skuId, long timeStamp, OnPurchaseListener listener) {
		InAppBillingService.Receipt receipt = InAppBillingService.buy(skuId, String.valueOf(timeStamp));
		// A null receipt means the store took no payment, and the purchase passed on is then null.
		if (receipt == null) {
			IAP.logIAP(TAG, "purchase not paid : " + skuId);
			IAP.onPurchase(new IAPResult(IAPResult.RESULT_FAIL, "not paid"), null);
		} else {
			IAP.logIAP(TAG, "purchase paid : " + skuId + " " + timeStamp);
			IAP.onPurchase(new IAPResult(IAPResult.RESULT_SUCCESS, "success"), new Purchase(timeStamp, skuId, receipt.token));
		}
	}

	@Override
	public void consumeItems(Context context, List<Purchase> products, OnConsumeItemsListener listener) {
		int failed = 0;
		// Every purchase is tried even after a failure, and one result covers the whole batch.
		// Three items with one failure report "1 not consumed"; an empty list reports success.
		for (Purchase purchase : products) {
			if (!InAppBillingService.consume(purchase.getToken())) {
				IAP.logIAP(TAG, "consume failed : " + purchase.getTransactionId());
				failed++;
			}
		}
		if (failed == 0) {
			IAP.onConsumeItems(new IAPResult(IAPResult.RESULT_SUCCESS, "success"));
		} else {
			IAP.onConsumeItems(new IAPResult(IAPResult.RESULT_FAIL, failed + " not consumed"));
		}
	}
}
