/*
 * Client version and OS version strings, sent inside ClientAccessData's header. Both are null
 * until set.
 */
package com.brivivel.linquan.common.http;

/**
 * 客户端信息，随每个请求发送
 */
public class ClientAccessInfo {

	private String version;

	/**
	 * Set on its own, separately from version; either one can stay null.
	 */
	private String osversion;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getOsversion() {
		return osversion;
	}

	public void setOsversion(String osversion) {
		this.osversion = osversion;
	}
}
