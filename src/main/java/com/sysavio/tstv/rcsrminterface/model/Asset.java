package com.sysavio.tstv.rcsrminterface.model;

import java.util.ArrayList;
import java.util.List;

/**
 * An ADI asset (element Asset): its metadata and its child assets.
 */
public class Asset {
	private Metadata metadata;
	private List<Asset> assets = new ArrayList<Asset>();

	public Metadata getMetadata() {
		return metadata;
	}
	public void setMetadata(Metadata metadata) {
		this.metadata = metadata;
	}
	public List<Asset> getAssets() {
		return assets;
	}
	public void setAssets(List<Asset> assets) {
		this.assets = assets;
	}
}
