/*
 * Carries the seven AMS attributes as strings plus a list of App_Data entries; Adi and Asset each
 * hold one of these.
 */
package com.sysavio.tstv.rcsrminterface.model;

import java.util.ArrayList;
import java.util.List;

/**
 * ADI metadata (element Metadata): the attributes of its AMS element and its App_Data entries.
 */
public class Metadata {
	/**
	 * These seven fields line up with the seven AMS attribute names RecordingRequestHelper keeps;
	 * any other AMS attribute is removed before unmarshalling and never reaches this object.
	 */
	private String versionMajor;
	private String versionMinor;
	private String provider;
	private String providerID;
	private String product;
	private String assetID;
	private String assetClass;
	/**
	 * Starts as an empty list, so a message without App_Data leaves it empty rather than null; the
	 * getter returns the live list and the setter replaces it, null included.
	 */
	private List<AppData> appDatas = new ArrayList<AppData>();

	public String getVersionMajor() {
		return versionMajor;
	}
	public void setVersionMajor(String versionMajor) {
		this.versionMajor = versionMajor;
	}
	public String getVersionMinor() {
		return versionMinor;
	}
	public void setVersionMinor(String versionMinor) {
		this.versionMinor = versionMinor;
	}
	public String getProvider() {
		return provider;
	}
	public void setProvider(String provider) {
		this.provider = provider;
	}
	public String getProviderID() {
		return providerID;
	}
	public void setProviderID(String providerID) {
		this.providerID = providerID;
	}
	public String getProduct() {
		return product;
	}
	public void setProduct(String product) {
		this.product = product;
	}
	public String getAssetID() {
		return assetID;
	}
	public void setAssetID(String assetID) {
		this.assetID = assetID;
	}
	public String getAssetClass() {
		return assetClass;
	}
	public void setAssetClass(String assetClass) {
		this.assetClass = assetClass;
	}
	public List<AppData> getAppDatas() {
		return appDatas;
	}
	public void setAppDatas(List<AppData> appDatas) {
		this.appDatas = appDatas;
	}
}
