/*
 * Holds one Recording Manager's settings, its pools and ADI XML sites, and the state the RM core
 * reports. The copy constructor copies only the settings, leaving state, version, forceReset and
 * both child sets at their defaults, and the static checks compare the maintenance window with the
 * current clock.
 */
package com.sysavio.tstv.rcsrminterface.model;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * The Recording Manager: its configuration with its pools and ADI XML sites, and the operational
 * state and status time that the RM core writes.
 */
public class RM implements Serializable {
	/**
	 * No equals or hashCode is declared, so two RM objects with the same id are never equal.
	 */
	private Long id;
	private String name;
	private String ipAddress;
	private Integer port;
	private String bfsIpAddress;
	private Integer bfsPort;
	private Integer adiExportAttempts;
	private Integer adiExportAttemptInterval;
	private String rcsUrl;
	private String packagerUrl;
	private String rmType;
	/**
	 * A Boolean that stays null until set; isKeepRunning returns it as is, so callers that unbox
	 * it must handle null.
	 */
	private Boolean keepRunning;
	private Integer preProvisioningInterval;
	private Integer scheduleReaderInterval;
	private MaintenanceWindow maintenanceWindow;
	/**
	 * Written by the RM core, and left out of the copy constructor along with statusUpdate.
	 */
	private RMStatus operationalState;
	private Calendar statusUpdate;
	/** Not stored: the database version, sent with the RM status. */
	private String version;
	/** Not stored: asks a config update to replace another configured RM. */
	private boolean forceReset;
	/**
	 * Both sets start empty; the setters replace them, so passing null makes the getters return
	 * null.
	 */
	private Set<Pool> poolSet = new HashSet<Pool>();
	private Set<AdiXmlSite> adiXmlSites = new HashSet<AdiXmlSite>();

	public RM() {
	}

	/**
	 * Copies the scalar fields; the child sets start empty.
	 */
	public RM(RM rm) {
		// There is no null check, so a null argument throws NullPointerException here.
		id = rm.id;
		name = rm.name;
		ipAddress = rm.ipAddress;
		port = rm.port;
		bfsIpAddress = rm.bfsIpAddress;
		bfsPort = rm.bfsPort;
		adiExportAttempts = rm.adiExportAttempts;
		adiExportAttemptInterval = rm.adiExportAttemptInterval;
		rcsUrl = rm.rcsUrl;
		packagerUrl = rm.packagerUrl;
		rmType = rm.rmType;
		keepRunning = rm.keepRunning;
		preProvisioningInterval = rm.preProvisioningInterval;
		scheduleReaderInterval = rm.scheduleReaderInterval;
		// Copies the reference, so both RM objects share one MaintenanceWindow and a change to it
		// shows in both.
		maintenanceWindow = rm.maintenanceWindow;
	}

	/**
	 * True when now lies in [start, start + duration seconds).
	 */
	public static boolean isInMaintenanceWindow(Calendar start, Long duration) {
		// A window with no start or no duration is treated as closed rather than as an error.
		if (start == null || duration == null) {
			return false;
		}
		// Compares absolute milliseconds, so the Calendar's time zone does not change the result.
		long now = System.currentTimeMillis();
		// The end is exclusive: with start 10:00:00 and duration 3600, 10:59:59.999 is inside and
		// 11:00:00 is not; a zero or negative duration puts the end at or before the start, so the
		// result is always false.
		return now >= start.getTimeInMillis() && now < start.getTimeInMillis() + duration.longValue() * 1000;
	}

	/**
	 * Takes the window from the RM; a null RM throws NullPointerException, a null window gives
	 * false.
	 */
	public static boolean isInMaintenanceWindow(RM rm) {
		MaintenanceWindow window = rm.getMaintenanceWindow();
		return window != null && isInMaintenanceWindow(window.getStartTime(), window.getDuration());
	}

	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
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
	public String getBfsIpAddress() {
		return bfsIpAddress;
	}
	public void setBfsIpAddress(String bfsIpAddress) {
		this.bfsIpAddress = bfsIpAddress;
	}
	public Integer getBfsPort() {
		return bfsPort;
	}
	public void setBfsPort(Integer bfsPort) {
		this.bfsPort = bfsPort;
	}
	public Integer getAdiExportAttempts() {
		return adiExportAttempts;
	}
	public void setAdiExportAttempts(Integer adiExportAttempts) {
		this.adiExportAttempts = adiExportAttempts;
	}
	public Integer getAdiExportAttemptInterval() {
		return adiExportAttemptInterval;
	}
	public void setAdiExportAttemptInterval(Integer adiExportAttemptInterval) {
		this.adiExportAttemptInterval = adiExportAttemptInterval;
	}
	public String getRcsUrl() {
		return rcsUrl;
	}
	public void setRcsUrl(String rcsUrl) {
		this.rcsUrl = rcsUrl;
	}
	public String getPackagerUrl() {
		return packagerUrl;
	}
	public void setPackagerUrl(String packagerUrl) {
		this.packagerUrl = packagerUrl;
	}
	public String getRmType() {
		return rmType;
	}
	public void setRmType(String rmType) {
		this.rmType = rmType;
	}
	public Boolean isKeepRunning() {
		return keepRunning;
	}
	public void setKeepRunning(Boolean keepRunning) {
		this.keepRunning = keepRunning;
	}
	public Integer getPreProvisioningInterval() {
		return preProvisioningInterval;
	}
	public void setPreProvisioningInterval(Integer preProvisioningInterval) {
		this.preProvisioningInterval = preProvisioningInterval;
	}
	public Integer getScheduleReaderInterval() {
		return scheduleReaderInterval;
	}
	public void setScheduleReaderInterval(Integer scheduleReaderInterval) {
		this.scheduleReaderInterval = scheduleReaderInterval;
	}
	public MaintenanceWindow getMaintenanceWindow() {
		return maintenanceWindow;
	}
	public void setMaintenanceWindow(MaintenanceWindow maintenanceWindow) {
		this.maintenanceWindow = maintenanceWindow;
	}
	public RMStatus getOperationalState() {
		return operationalState;
	}
	public void setOperationalState(RMStatus operationalState) {
		this.operationalState = operationalState;
	}
	public Calendar getStatusUpdate() {
		return statusUpdate;
	}
	public void setStatusUpdate(Calendar statusUpdate) {
		this.statusUpdate = statusUpdate;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	/**
	 * Plain boolean, so it reads false until set; unlike keepRunning it can never be null.
	 */
	public boolean getForceReset() {
		return forceReset;
	}
	public void setForceReset(boolean forceReset) {
		this.forceReset = forceReset;
	}
	public Set<Pool> getPoolSet() {
		return poolSet;
	}
	public void setPoolSet(Set<Pool> poolSet) {
		this.poolSet = poolSet;
	}
	public Set<AdiXmlSite> getAdiXmlSites() {
		return adiXmlSites;
	}
	public void setAdiXmlSites(Set<AdiXmlSite> adiXmlSites) {
		this.adiXmlSites = adiXmlSites;
	}
}
