/* Stand-in for the telvovex log SDK, which can't be had here: one log event as it is posted. */
package com.telvovex.plugin.entity;

public class KSLogEntity {
	private String module;
	private String lanip;
	private String mac;
	private String uid;
	private String tfile;
	private String version;
	private String status;
	private String action;
	private String message;
	private String bcode;

	public void setModule(String module) {
		this.module = module;
	}

	public void setLanip(String lanip) {
		this.lanip = lanip;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setTfile(String tfile) {
		this.tfile = tfile;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public void setBcode(String bcode) {
		this.bcode = bcode;
	}
}
