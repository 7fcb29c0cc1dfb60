package com.sysavio.tstv.rcsrminterface.message.license;

/**
 * Licensed maximum and configured count of one kind of item.
 */
public class LicenseInfo {
	private int maxCount;
	private int configuredCount;

	public int getMaxCount() {
		return maxCount;
	}
	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}
	public int getConfiguredCount() {
		return configuredCount;
	}
	public void setConfiguredCount(int configuredCount) {
		this.configuredCount = configuredCount;
	}
}
