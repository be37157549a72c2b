/*
 * Receives the outcome of setting up a store's billing for a game.
 */
package net.zalvovan.m.billing.raven.listener;

import net.zalvovan.m.billing.raven.refer.IAPResult;

public interface OnInitializeListener {

	void onInitialize(IAPResult result);
}
