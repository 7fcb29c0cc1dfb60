package com.sysavio.tstv.rcsrminterface.model;

import java.io.Serializable;

/**
 * One row of SYSTEM_SETTING (KEY, VALUE), which SystemConfig reads over the properties file.
 */
public class SystemSetting implements Serializable {
	private String key;
	private String value;

	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
}
