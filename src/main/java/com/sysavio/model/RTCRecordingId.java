/*
 * Composite key whose equals and hashCode use the same four fields, so equal ids hash alike, as
 * hash-based collections require.
 */
package com.sysavio.model;

import java.io.Serializable;

public class RTCRecordingId implements Serializable {
	private long rmId;
	private long poolId;
	private String assetId;
	private long rtcId;

	public String getAssetId() {
		return assetId;
	}
	public void setAssetId(String assetId) {
		this.assetId = assetId;
	}
	public long getPoolId() {
		return poolId;
	}
	public void setPoolId(long poolId) {
		this.poolId = poolId;
	}
	public long getRmId() {
		return rmId;
	}
	public void setRmId(long rmId) {
		this.rmId = rmId;
	}
	public long getRtcId() {
		return rtcId;
	}
	public void setRtcId(long rtcId) {
		this.rtcId = rtcId;
	}
	public boolean equals(Object obj){
		if ( obj != null && obj instanceof RTCRecordingId){
			RTCRecordingId rtcRecordingId = (RTCRecordingId) obj;
			// This object's assetId must be non-null because it is dereferenced; a null assetId on
			// the other object just yields false.
			return rmId == rtcRecordingId.rmId && poolId == rtcRecordingId.poolId && assetId.equals(rtcRecordingId.assetId) 
			&& rtcId == rtcRecordingId.rtcId;
		}else{
			return false;
		}

	}
	public int hashCode(){
		// Joins the fields with colons and hashes the text, e.g. 1, 2, "A", 3 gives
		// "1:2:A:3".hashCode().
		return (rmId + ":" + poolId + ":" + assetId + ":" + rtcId).hashCode();
	}

}
