/* Stand-in for the telvovex log SDK, which can't be had here: what the SDK knows of the app and the device. */
package com.telvovex.plugin.common.config;

import com.telvovex.plugin.entity.KSDeviceEntity;

public class SdkConfig {
	private final AppInfo appInfo;
	private final KSDeviceEntity deviceInfo;
	private final String macAddress;

	public SdkConfig(AppInfo appInfo, KSDeviceEntity deviceInfo, String macAddress) {
		this.appInfo = appInfo;
		this.deviceInfo = deviceInfo;
		this.macAddress = macAddress;
	}

	public AppInfo getAppInfo() {
		return appInfo;
	}

	public KSDeviceEntity getDeviceInfo() {
		return deviceInfo;
	}

	public String getMacAddress() {
		return macAddress;
	}
}
