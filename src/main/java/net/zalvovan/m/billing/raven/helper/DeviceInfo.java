package net.zalvovan.m.billing.raven.helper;

public class DeviceInfo {

	private final String country;

	public DeviceInfo(String country) {
		this.country = country;
	}

	/** The device's country code, such as "KR". */
	public String getDeviceContry() {
		return country;
	}
}
