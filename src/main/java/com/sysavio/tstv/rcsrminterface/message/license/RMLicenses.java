/*
 * Groups three licence counts of the RM as separate objects; each starts null and stays null until
 * set, so readers must check before use.
 */
package com.sysavio.tstv.rcsrminterface.message.license;

/**
 * The licence counts of the RM: channels, RTCs and ADI XML publish sites.
 */
public class RMLicenses {
	/**
	 * Each LicenseInfo pairs a licensed maximum with a configured count, and nothing here compares
	 * the two.
	 */
	private LicenseInfo channelLicense;
	private LicenseInfo rtcLicense;
	private LicenseInfo publishXmlLicense;

	public LicenseInfo getChannelLicense() {
		return channelLicense;
	}
	public void setChannelLicense(LicenseInfo channelLicense) {
		this.channelLicense = channelLicense;
	}
	public LicenseInfo getRtcLicense() {
		return rtcLicense;
	}
	public void setRtcLicense(LicenseInfo rtcLicense) {
		this.rtcLicense = rtcLicense;
	}
	public LicenseInfo getPublishXmlLicense() {
		return publishXmlLicense;
	}
	public void setPublishXmlLicense(LicenseInfo publishXmlLicense) {
		this.publishXmlLicense = publishXmlLicense;
	}
}
