/* Stand-in for the telvovex log SDK, which can't be had here: the device description, read field by field through its getters. */
package com.telvovex.plugin.entity;

import android.os.Build;

public class KSDeviceEntity {
	private String model = Build.MODEL;
	private String manufacturer = Build.MANUFACTURER;
	private String osVersion = Build.VERSION.RELEASE;

	public String getModel() {
		return model;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public String getOsVersion() {
		return osVersion;
	}
}
