/*
 * Extends RecordingInstance with a log id, status code, message, time, content URL, sub-component
 * details and three int flags. The full constructor stores the key parts through the inherited
 * setters because RecordingInstance keeps those fields private, and it leaves errorDescription
 * null. The time is held as a Calendar, and getTimeText and setTimeText convert it to and from
 * message text through CalendarUtil, so the XML binding works on text while the code works on the
 * Calendar.
 */
package com.sysavio.tstv.rcsrminterface.model;

import com.sysavio.tstv.rcsrminterface.model.util.CalendarUtil;

import java.util.Calendar;

/**
 * A recording status: one recording log row as pushed to the RCS, or as received in a status
 * request.
 */
public class Status extends RecordingInstance {
	private long id;
	private int status;
	private String message;
	private Calendar time;
	private String contentUrl;
	private int subComponentStatus;
	private String subComponentType;
	private String subComponentId;
	private int raiseTrap;
	private int raiseEvent;
	private int warning;

	/**
	 * Leaves every field at Java's default (0 or null) for a binding to fill through the setters.
	 */
	public Status() {
	}

	public Status(long id, String assetId, long rmId, long poolId, int status, String message,
			Calendar time, String contentUrl, int subComponentStatus, String subComponentType,
			String subComponentId, int raiseTrap, int raiseEvent, int warning) {
		this.id = id;
		setAssetId(assetId);
		setRmId(rmId);
		setPoolId(poolId);
		this.status = status;
		this.message = message;
		this.time = time;
		this.contentUrl = contentUrl;
		this.subComponentStatus = subComponentStatus;
		this.subComponentType = subComponentType;
		this.subComponentId = subComponentId;
		this.raiseTrap = raiseTrap;
		this.raiseEvent = raiseEvent;
		this.warning = warning;
	}

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public Calendar getTime() {
		return time;
	}
	public void setTime(Calendar time) {
		this.time = time;
	}

	/**
	 * The time as message text (PROVIDER_DATE_FORMAT), for the XML binding.
	 */
	public String getTimeText() {
		// A null time yields null text rather than an exception. Otherwise the time is formatted
		// in the calendar's own zone, so 10:00 in GMT+01:00 stays 10:00 with a +01:00 offset
		// rather than becoming 09:00 UTC.
		return time == null ? null : CalendarUtil.calendarToString(time);
	}
	public void setTimeText(String timeText) {
		// Null text, or text in neither PROVIDER_DATE_FORMAT nor the H2 to_char form, makes
		// stringToCalendar throw IllegalArgumentException and leaves time unchanged. The
		// calendar's zone comes from the text's offset, so text ending in +01:00 gives a GMT+01:00
		// calendar.
		this.time = CalendarUtil.stringToCalendar(timeText);
	}

	public String getContentUrl() {
		return contentUrl;
	}
	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}
	public int getSubComponentStatus() {
		return subComponentStatus;
	}
	public void setSubComponentStatus(int subComponentStatus) {
		this.subComponentStatus = subComponentStatus;
	}
	public String getSubComponentType() {
		return subComponentType;
	}
	public void setSubComponentType(String subComponentType) {
		this.subComponentType = subComponentType;
	}
	public String getSubComponentId() {
		return subComponentId;
	}
	public void setSubComponentId(String subComponentId) {
		this.subComponentId = subComponentId;
	}
	public int getRaiseTrap() {
		return raiseTrap;
	}
	public void setRaiseTrap(int raiseTrap) {
		this.raiseTrap = raiseTrap;
	}
	public int getRaiseEvent() {
		return raiseEvent;
	}
	public void setRaiseEvent(int raiseEvent) {
		this.raiseEvent = raiseEvent;
	}
	public int getWarning() {
		return warning;
	}
	public void setWarning(int warning) {
		this.warning = warning;
	}
}
