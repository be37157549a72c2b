package net.zalvovan.m.billing.raven.impl.factory;

import net.zalvovan.m.billing.raven.IIAP;
import net.zalvovan.m.billing.raven.impl.GoogleIAP;
import net.zalvovan.m.billing.raven.refer.StoreType;

public class IAPFactory {

	/** The billing of that store, or null for a store without one. */
	public static IIAP create(StoreType type) {
		switch (type) {
		case GOOGLE:
			return new GoogleIAP();
		default:
			return null;
		}
	}
}
