package com.sysavio.tstv.rcsrminterface.model;

/**
 * A CableLabs ADI 1.1 package (element ADI): the package metadata and the title asset.
 */
public class Adi {
	private Metadata metadata;
	private Asset asset;

	public Metadata getMetadata() {
		return metadata;
	}
	public void setMetadata(Metadata metadata) {
		this.metadata = metadata;
	}
	public Asset getAsset() {
		return asset;
	}
	public void setAsset(Asset asset) {
		this.asset = asset;
	}
}
