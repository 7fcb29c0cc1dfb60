package com.sysavio.tstv.rcsrminterface.model;

import java.io.Serializable;

/**
 * Composite key of a Recording: RM id, pool id and asset id.
 */
public class RecordingId implements Serializable {
	private long rmId;
	private long poolId;
	private String assetId;

	/** For Hibernate. */
	public RecordingId() {
	}

	public RecordingId(long rmId, long poolId, String assetId) {
		this.rmId = rmId;
		this.poolId = poolId;
		this.assetId = assetId;
	}

	public long getRmId() {
		return rmId;
	}

	public long getPoolId() {
		return poolId;
	}

	public String getAssetId() {
		return assetId;
	}

	/**
	 * Equal when all three parts match.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof RecordingId)) {
			return false;
		}
		RecordingId other = (RecordingId) obj;
		return rmId == other.rmId && poolId == other.poolId
				&& (assetId == null ? other.assetId == null : assetId.equals(other.assetId));
	}

	public int hashCode() {
		return (rmId + ":" + poolId + ":" + assetId).hashCode();
	}
}
