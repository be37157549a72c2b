package net.zalvovan.m.billing.raven.refer;

public enum StoreType {

	GOOGLE("google", "3");

	private final String type;
	private final String version;

	private StoreType(String type, String version) {
		this.type = type;
		this.version = version;
	}

	/** The store of that name, or null for an unknown one. */
	public static StoreType getType(String type) {
		for (StoreType store : values()) {
			if (store.type.equalsIgnoreCase(type)) {
				return store;
			}
		}
		return null;
	}

	public String getType() {
		return type;
	}

	public String getVersion() {
		return version;
	}
}
