/*
 * Reads the country of the current configuration's locale, which is an empty string when that
 * locale has none.
 */
package net.zalvovan.m.billing.raven.helper;

import android.content.Context;

public class DeviceManager {

	@SuppressWarnings("deprecation")
	public static DeviceInfo getDeviceInfo(Context context) {
		return new DeviceInfo(context.getResources().getConfiguration().locale.getCountry());
	}
}
