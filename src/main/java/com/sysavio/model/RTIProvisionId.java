/*
 * Composite key of asset, pool, rm and FTP URL whose equals and hashCode use all four fields, so
 * equal ids hash alike.
 */
package com.sysavio.model;

import java.io.Serializable;

public class RTIProvisionId implements Serializable {
	private String assetId;
	private long poolId;
	private long rmId;
	private String ftpUrl;


	public String getAssetId() {
		return assetId;
	}
	public void setAssetId(String assetId) {
		this.assetId = assetId;
	}
	public String getFtpUrl() {
		return ftpUrl;
	}
	public void setFtpUrl(String ftpUrl) {
		this.ftpUrl = ftpUrl;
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

	public boolean equals(Object obj){
		if ( obj != null && obj instanceof RTIProvisionId){
			RTIProvisionId rtiProvisionId = (RTIProvisionId) obj;
			// Both assetId and ftpUrl on this object must be non-null, since equals calls methods
			// on them.
			return assetId.equals(rtiProvisionId.assetId) && poolId == rtiProvisionId.poolId && rmId == rtiProvisionId.rmId
			&& ftpUrl.equals(rtiProvisionId.ftpUrl);
		}else{
			return false;
		}

	}
	public int hashCode(){
		// A null string field becomes the text "null" here, so hashing never throws.
		return (assetId + ":" + poolId + ":" + rmId + ":" + ftpUrl).hashCode();
	}

}
