package com.sysavio.tstv.rcsrminterface.model;

import java.util.Calendar;

/**
 * One row of RECORDING_LOGS: the outcome of a recording request (or a status change written by
 * the RM core), pushed to the RCS by RecordingStatusPushThread.
 */
public class RecordingLog {
	private Long id;
	private String assetId;
	private long rmId;
	private long poolId;
	private int statusCode;
	private String statusMessage;
	private Calendar createDate;

	public Long getId() {
		return id;
	}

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

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}

	public Calendar getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Calendar createDate) {
		this.createDate = createDate;
	}
}
