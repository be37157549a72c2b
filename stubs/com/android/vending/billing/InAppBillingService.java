// Stand-in for Google Play's in-app billing: the store is not rebuilt here. It answers unpaid:
// a purchase is paid only after a test's own call to setPaying(true). Paid purchases are owned
// until they are consumed.
package com.android.vending.billing;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class InAppBillingService {

	public static final class Receipt {
		public final String sku;
		public final String payload;
		public final String token;

		Receipt(String sku, String payload, String token) {
			this.sku = sku;
			this.payload = payload;
			this.token = token;
		}
	}

	private static boolean paying = false;
	private static final List<Receipt> owned = new ArrayList<Receipt>();

	/** For tests only: whether the next purchases are paid. */
	public static synchronized void setPaying(boolean pay) {
		paying = pay;
	}

	/** The receipt of a paid purchase, or null when the buyer did not pay. */
	public static synchronized Receipt buy(String sku, String payload) {
		if (!paying) {
			return null;
		}
		Receipt receipt = new Receipt(sku, payload, UUID.randomUUID().toString());
		owned.add(receipt);
		return receipt;
	}

	public static synchronized List<Receipt> getOwned() {
		return new ArrayList<Receipt>(owned);
	}

	/** Whether the purchase of that token was owned; it is not afterwards. */
	public static synchronized boolean consume(String token) {
		for (int i = 0; i < owned.size(); i++) {
			if (owned.get(i).token.equals(token)) {
				owned.remove(i);
				return true;
			}
		}
		return false;
	}
}
