/*
 * Immutable product entry. SkuManager fills it from the kept JSON fields productId, category,
 * productName and price, and the price stays as text.
 */
package net.zalvovan.m.billing.raven.refer;

public class IAPSku {

	private final String id;
	private final String category;
	private final String name;
	private final String price;

	public IAPSku(String id, String category, String name, String price) {
		this.id = id;
		this.category = category;
		this.name = name;
		this.price = price;
	}

	public String getId() {
		return id;
	}

	public String getCategory() {
		return category;
	}

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}
}
