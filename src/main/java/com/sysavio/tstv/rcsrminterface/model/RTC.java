/*
 * Holds one RTC's address, login details, capacity and last reported state, tied to its pool and
 * RM by id. All fields are wrapper types, Strings or Calendar, so each starts null, and only the
 * implicit no-argument constructor exists.
 */
package com.sysavio.tstv.rcsrminterface.model;

import java.io.Serializable;
import java.util.Calendar;

/**
 * A Real Time Capture device of a pool, reached over CORBA (or HTTP for L2V and CMI RMs).
 */
public class RTC implements Serializable {
	/**
	 * No equals or hashCode is declared, so Pool's rtcSet treats two RTC objects with the same id
	 * as different members.
	 */
	private Long id;
	private Long rmId;
	private Long poolId;
	private String name;
	private String ipAddress;
	private Integer port;
	private String serviceName;
	/**
	 * Stored as given; nothing here checks that it is positive.
	 */
	private Integer capacity;
	/**
	 * keepRunning is a Boolean returned as is, so unboxing an unset value throws
	 * NullPointerException.
	 */
	private Boolean keepRunning;
	/**
	 * Its accessors are isReachable and setIsReachable; both pass the Boolean through, so an unset
	 * value comes back null.
	 */
	private Boolean isReachable;
	private String domain;
	private String userId;
	private String password;
	private String hostIpAddress;
	/**
	 * operationalState and lastStatusUpdate have separate setters, and nothing here updates one
	 * when the other changes.
	 */
	private RTCStatus operationalState;
	private Calendar lastStatusUpdate;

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
	public String getIpAddress() {
		return ipAddress;
	}
	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}
	public Integer getPort() {
		return port;
	}
	public void setPort(Integer port) {
		this.port = port;
	}
	public String getServiceName() {
		return serviceName;
	}
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
	public Integer getCapacity() {
		return capacity;
	}
	public void setCapacity(Integer capacity) {
		this.capacity = capacity;
	}
	public Boolean isKeepRunning() {
		return keepRunning;
	}
	public void setKeepRunning(Boolean keepRunning) {
		this.keepRunning = keepRunning;
	}
	public Boolean isReachable() {
		return isReachable;
	}
	public void setIsReachable(Boolean isReachable) {
		this.isReachable = isReachable;
	}
	public String getDomain() {
		return domain;
	}
	public void setDomain(String domain) {
		this.domain = domain;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getHostIpAddress() {
		return hostIpAddress;
	}
	public void setHostIpAddress(String hostIpAddress) {
		this.hostIpAddress = hostIpAddress;
	}
	public RTCStatus getOperationalState() {
		return operationalState;
	}
	public void setOperationalState(RTCStatus operationalState) {
		this.operationalState = operationalState;
	}
	public Calendar getLastStatusUpdate() {
		return lastStatusUpdate;
	}
	public void setLastStatusUpdate(Calendar lastStatusUpdate) {
		this.lastStatusUpdate = lastStatusUpdate;
	}
}
