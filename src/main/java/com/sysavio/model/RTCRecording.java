/*
 * Serializable record of one recording held against an RTC endpoint, keyed by the four-part
 * RTCRecordingId. It only stores values, with no checks or derived fields, so whatever a setter
 * receives is kept as given.
 */
package com.sysavio.model;

import java.io.Serializable;
import java.util.Date;

public class RTCRecording implements Serializable {
	/**
	 * The id's equals and hashCode compare rmId, poolId, assetId and rtcId, but this class defines
	 * no equals of its own, so two RTCRecording instances compare by reference.
	 */
	private RTCRecordingId id;
	private String rtcIpAddress;
	private int rtcPort;
	private String rtcServiceName;
	/**
	 * The status fields are primitive ints, so a fresh instance reads 0 for each rather than null,
	 * and no range is enforced here.
	 */
	private int status;
	private int provisionTryStatus;
	private int extendStopTryStatus;
	private String contentUrl;
	/**
	 * Primitive long, so an unset size reads 0.
	 */
	private long contentFileSize;
	private String contentCheckSum;
	private int selected;
	/**
	 * Date fields may be null, and the setters keep the very object passed in, so later changes to
	 * that Date show through here.
	 */
	private Date lastStatusUpdate;
	private Date createDate;
	private Date updateDate;

	public String getContentCheckSum() {
		return contentCheckSum;
	}
	public void setContentCheckSum(String contentChecksum) {
		this.contentCheckSum = contentChecksum;
	}
	public long getContentFileSize() {
		return contentFileSize;
	}
	public void setContentFileSize(long contentFileSize) {
		this.contentFileSize = contentFileSize;
	}
	public String getContentUrl() {
		return contentUrl;
	}
	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}
	public RTCRecordingId getId() {
		return id;
	}
	public void setId(RTCRecordingId id) {
		this.id = id;
	}

	public String getRtcIpAddress() {
		return rtcIpAddress;
	}
	public void setRtcIpAddress(String rtcIpAddress) {
		this.rtcIpAddress = rtcIpAddress;
	}
	public int getRtcPort() {
		return rtcPort;
	}
	public void setRtcPort(int rtcPort) {
		this.rtcPort = rtcPort;
	}

	public String getRtcServiceName() {
		return rtcServiceName;
	}
	public void setRtcServiceName(String rtcServiceName) {
		this.rtcServiceName = rtcServiceName;
	}
	public int getSelected() {
		return selected;
	}
	public void setSelected(int selected) {
		this.selected = selected;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getProvisionTryStatus() {
		return provisionTryStatus;
	}

	public void setProvisionTryStatus(int provisionTryStatus) {
		this.provisionTryStatus = provisionTryStatus;
	}

	public int getExtendStopTryStatus() {
		return extendStopTryStatus;
	}

	public void setExtendStopTryStatus(int extendStopTryStatus) {
		this.extendStopTryStatus = extendStopTryStatus;
	}
	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
	public Date getLastStatusUpdate() {
		return lastStatusUpdate;
	}

	public void setLastStatusUpdate(Date lastStatusUpdate) {
		this.lastStatusUpdate = lastStatusUpdate;
	}
	
	public Date getUpdateDate() {
		return updateDate;
	}
	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

}
