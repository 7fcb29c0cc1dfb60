/*
 * Holds one channel's settings: where it is received, the bitrate bounds for SD and HD, and the
 * names used when it is published. Every field is a wrapper or String, so null stands for a value
 * that was not given.
 */
package com.sysavio.tstv.rcsrminterface.model;

import java.io.Serializable;

/**
 * A channel of a pool, recorded from its multicast address.
 */
public class Channel implements Serializable {
	/**
	 * No equals or hashCode is declared, so Pool's HashSet keeps two Channel objects apart even
	 * when their ids are equal.
	 */
	private Long id;
	/**
	 * rmId and poolId repeat the ownership that Pool's channelSet already expresses; a setter on
	 * one side does not update the other.
	 */
	private Long rmId;
	private Long poolId;
	private String name;
	private String multicastIpAddress;
	/**
	 * The port is stored as given, with no range check.
	 */
	private Integer multicastPort;
	/**
	 * Each min and max pair is stored as given; nothing checks that min is not above max or that
	 * the values are positive.
	 */
	private Long sdMinBitrate;
	private Long sdMaxBitrate;
	private Long hdMinBitrate;
	private Long hdMaxBitrate;
	private String callSign;
	private String location;
	private String mediaType;
	private String manifestName;
	private String publishPoint;

	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Long getRmId() {
		return rmId;
	}
	public void setRmId(Long rmId) {
		this.rmId = rmId;
	}
	public Long getPoolId() {
		return poolId;
	}
	public void setPoolId(Long poolId) {
		this.poolId = poolId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getMulticastIpAddress() {
		return multicastIpAddress;
	}
	public void setMulticastIpAddress(String multicastIpAddress) {
		this.multicastIpAddress = multicastIpAddress;
	}
	public Integer getMulticastPort() {
		return multicastPort;
	}
	public void setMulticastPort(Integer multicastPort) {
		this.multicastPort = multicastPort;
	}
	public Long getSdMinBitrate() {
		return sdMinBitrate;
	}
	public void setSdMinBitrate(Long sdMinBitrate) {
		this.sdMinBitrate = sdMinBitrate;
	}
	public Long getSdMaxBitrate() {
		return sdMaxBitrate;
	}
	public void setSdMaxBitrate(Long sdMaxBitrate) {
		this.sdMaxBitrate = sdMaxBitrate;
	}
	public Long getHdMinBitrate() {
		return hdMinBitrate;
	}
	public void setHdMinBitrate(Long hdMinBitrate) {
		this.hdMinBitrate = hdMinBitrate;
	}
	public Long getHdMaxBitrate() {
		return hdMaxBitrate;
	}
	public void setHdMaxBitrate(Long hdMaxBitrate) {
		this.hdMaxBitrate = hdMaxBitrate;
	}
	public String getCallSign() {
		return callSign;
	}
	public void setCallSign(String callSign) {
		this.callSign = callSign;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getMediaType() {
		return mediaType;
	}
	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}
	public String getManifestName() {
		return manifestName;
	}
	public void setManifestName(String manifestName) {
		this.manifestName = manifestName;
	}
	public String getPublishPoint() {
		return publishPoint;
	}
	public void setPublishPoint(String publishPoint) {
		this.publishPoint = publishPoint;
	}
}
