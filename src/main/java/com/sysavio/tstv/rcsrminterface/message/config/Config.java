package com.sysavio.tstv.rcsrminterface.message.config;

import com.sysavio.tstv.rcsrminterface.model.RM;
import com.sysavio.tstv.rcsrminterface.model.SystemSetting;

import java.util.HashSet;
import java.util.Set;

/**
 * A configuration message: the RM it applies to and the system settings it carries.
 */
public abstract class Config {
	private RM rm;
	private Set<SystemSetting> systemSettings = new HashSet<SystemSetting>();

	public RM getRm() {
		return rm;
	}
	public void setRm(RM rm) {
		this.rm = rm;
	}
	public Set<SystemSetting> getSystemSettings() {
		return systemSettings;
	}
	public void setSystemSettings(Set<SystemSetting> systemSettings) {
		this.systemSettings = systemSettings;
	}
}
