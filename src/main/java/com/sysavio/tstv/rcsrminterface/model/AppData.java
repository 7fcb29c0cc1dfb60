/*
 * Plain holder for one App_Data triple; all three strings may be null and none is checked.
 */
package com.sysavio.tstv.rcsrminterface.model;

/**
 * An ADI App_Data entry: application, name and value.
 */
public class AppData {
	private String app;
	private String name;
	private String value;

	public String getApp() {
		return app;
	}
	public void setApp(String app) {
		this.app = app;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
}
