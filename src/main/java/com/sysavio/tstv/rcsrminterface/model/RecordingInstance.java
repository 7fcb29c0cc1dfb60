package com.sysavio.tstv.rcsrminterface.model;

/**
 * One recording entry of a recording request: the recording's key and the error text that the
 * checks and processors collect for the response.
 */
public abstract class RecordingInstance {
	private String assetId;
	private long rmId;
	private long poolId;
	private String errorDescription;

	public String getAssetId() {
		return assetId;
	}
	public void setAssetId(String assetId) {
		this.assetId = assetId;
	}
	public long getRmId() {
		return rmId;
	}
	public void setRmId(long rmId) {
		this.rmId = rmId;
	}
	public long getPoolId() {
		return poolId;
	}
	public void setPoolId(long poolId) {
		this.poolId = poolId;
	}
	public String getErrorDescription() {
		return errorDescription;
	}

	/**
	 * Adds a text to the error description; several texts are separated by "; ".
	 */
	public void appendErrorDescription(String text) {
		if (errorDescription == null || errorDescription.length() == 0) {
			errorDescription = text;
		}else {
			errorDescription += "; " + text;
		}
	}
}
