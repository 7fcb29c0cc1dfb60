package com.sysavio.tstv.rcsrminterface.model;

import java.io.Serializable;
import java.util.Calendar;

/**
 * The RM's maintenance window: it starts at startTime and lasts duration seconds.
 */
public class MaintenanceWindow implements Serializable {
	private Calendar startTime;
	private Long duration;

	public Calendar getStartTime() {
		return startTime;
	}
	public void setStartTime(Calendar startTime) {
		this.startTime = startTime;
	}
	public Long getDuration() {
		return duration;
	}
	public void setDuration(Long duration) {
		this.duration = duration;
	}
}
