/*
 * Holds one response entry: the RM id, pool id and asset id of a recording instance, plus its int
 * result code and error text. All of them are plain accessors with no checks, and unset values
 * keep Java's defaults of 0 and null.
 */
package com.sysavio.tstv.rcsrminterface.model;

/**
 * The result of one recording instance: its key, the result code and the error text.
 */
public class RecordingResponseInstance {
	private String assetId;
	private long rmId;
	private long poolId;
	private int code;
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
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public String getErrorDescription() {
		return errorDescription;
	}
	public void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}
}
