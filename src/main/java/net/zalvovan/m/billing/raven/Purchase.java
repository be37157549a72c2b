package net.zalvovan.m.billing.raven;

/**
 * A paid purchase: the game's transaction id, the product and the store's token for it.
 */
public class Purchase {

	private final long transactionId;
	private final String productId;
	private final String token;

	public Purchase(long transactionId, String productId, String token) {
		this.transactionId = transactionId;
		this.productId = productId;
		this.token = token;
	}

	public long getTransactionId() {
		return transactionId;
	}

	public String getProductId() {
		return productId;
	}

	public String getToken() {
		return token;
	}
}
