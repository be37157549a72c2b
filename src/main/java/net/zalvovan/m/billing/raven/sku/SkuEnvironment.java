/*
 * Picks the SKU service host from an application meta-data value and builds the product-list and
 * version-check URLs from it. All state is static, so it is shared by every instance. A
 * constructor call is needed before the getters return URLs.
 */
package net.zalvovan.m.billing.raven.sku;

import android.content.Context;

import net.zalvovan.m.billing.raven.helper.DeviceInfo;
import net.zalvovan.m.billing.raven.helper.DeviceManager;
import net.zalvovan.m.billing.raven.helper.Utility;
import net.zalvovan.m.billing.raven.refer.IAP;

public class SkuEnvironment {

	private static final String TAG = "SkuManager";
	private static final String SKU_HOST_REL = "http://product.example";
	private static final String SKU_HOST_DEV = "http://product-dev.example";
	private static final String SKU_HOST_AKA = "http://product-aka.example";
	private static final String SGT_HOST_REL = "http://shop.example";
	private static final String SGT_HOST_DEV = "http://shop.example";
	private static final String SGT_HOST_AKA = "http://shop.example";

	private static final String SKU_URL = "/product/product_list_select";
	private static final String SKU_VER_URL = "/product/product_update_check";

	private static Context mContext = null;
	private static String mSkuURL = null;
	private static String mSkuVerURL = null;
	/**
	 * This flag is only ever set to true. Once an unknown value has been seen, later instances
	 * also report an error and skip building URLs.
	 */
	private static boolean isError = false;

	public SkuEnvironment(Context context) {
		mContext = context;
		setHostInfo(getConfiguration(context));
	}

	public boolean isError() {
		return isError;
	}

	public String getVersionUrl() {
		return mSkuVerURL;
	}

	public String getSkuListUrl() {
		return mSkuURL;
	}

	private String getConfiguration(Context context) {
		String value = Utility.getMetaData(context, "net.zalvovan.m.billing.raven.sku.env");
		if (value == null)
			return null;
		else
			return value.toLowerCase();
	}

	private void setHostInfo(String str) {
		// The AKA host is the default when no meta-data value is present.
		String skuHost = SKU_HOST_AKA;

		if (str != null) {
			// Both "dev" and "cpdev" select the development host.
			if (str.toLowerCase().equalsIgnoreCase("dev") || str.toLowerCase().equalsIgnoreCase("cpdev")) { // DEV
				skuHost = SKU_HOST_DEV;
			} else if (str.equalsIgnoreCase("real")) { // REAL
				skuHost = SKU_HOST_REL;
			} else if (str.equalsIgnoreCase("aka")) { // aka
				// "aka" switches to the release host only when the device country is KR. Otherwise
				// the AKA host stays.
				DeviceInfo deviceInfo = DeviceManager.getDeviceInfo(mContext);
				if (deviceInfo.getDeviceContry().equalsIgnoreCase("KR")) {
					skuHost = SKU_HOST_REL;
				}
			} else {
				// An unrecognised value builds no URLs, so the getters keep null or their earlier
				// values.
				isError = true;
			}
		}

		if (!isError()) {
			mSkuVerURL = skuHost + SKU_VER_URL;
			mSkuURL = skuHost + SKU_URL;
			IAP.logIAP(TAG, "SKU Environment : " + skuHost);
		}
	}
}
