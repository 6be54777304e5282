/* Stand-in for the telvovex log SDK, which can't be had here: the app's id and channel. */
package com.telvovex.plugin.common.config;

public class AppInfo {
	private final String appId;
	private final String channelNum;

	public AppInfo(String appId, String channelNum) {
		this.appId = appId;
		this.channelNum = channelNum;
	}

	public String getAppId() {
		return appId;
	}

	public String getChannelNum() {
		return channelNum;
	}
}
