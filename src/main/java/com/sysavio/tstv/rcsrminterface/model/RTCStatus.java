package com.sysavio.tstv.rcsrminterface.model;

/**
 * Operational state of an RTC; a newly configured RTC starts Down.
 */
public enum RTCStatus {
	Up, Down
}
