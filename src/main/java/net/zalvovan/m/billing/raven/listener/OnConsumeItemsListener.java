/*
 * Receives one result for a whole batch of consumed purchases.
 */
package net.zalvovan.m.billing.raven.listener;

import net.zalvovan.m.billing.raven.refer.IAPResult;

public interface OnConsumeItemsListener {

	void onConsumeItems(IAPResult result);
}
