/*
 * Groups RTCs and channels under one RM by id. The two sets are HashSets of classes that keep
 * Object identity, so the same device added twice as separate objects appears twice.
 */
package com.sysavio.tstv.rcsrminterface.model;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * A pool of an RM, with its RTCs and channels.
 */
public class Pool implements Serializable {
	private Long id;
	private Long rmId;
	private String name;
	private Boolean keepRunning;
	private Set<RTC> rtcSet = new HashSet<RTC>();
	private Set<Channel> channelSet = new HashSet<Channel>();

	public Pool() {
	}

	/**
	 * Copies the scalar fields; the child sets start empty.
	 */
	public Pool(Pool pool) {
		// There is no null check, so a null argument throws NullPointerException here.
		id = pool.id;
		rmId = pool.rmId;
		name = pool.name;
		keepRunning = pool.keepRunning;
	}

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
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * Returns the Boolean as stored, so a caller that unboxes it gets a NullPointerException when
	 * it was never set.
	 */
	public Boolean isKeepRunning() {
		return keepRunning;
	}
	public void setKeepRunning(Boolean keepRunning) {
		this.keepRunning = keepRunning;
	}
	public Set<RTC> getRtcSet() {
		return rtcSet;
	}
	public void setRtcSet(Set<RTC> rtcSet) {
		this.rtcSet = rtcSet;
	}
	public Set<Channel> getChannelSet() {
		return channelSet;
	}
	public void setChannelSet(Set<Channel> channelSet) {
		this.channelSet = channelSet;
	}
}
