package com.sysavio.tstv.rcsrminterface.model;

import com.sysavio.tstv.rcsrminterface.model.util.CalendarUtil;

import java.util.Calendar;

/**
 * A request to schedule (create or update) a recording, with its ADI package. The times are kept
 * as the message text and parsed on reading.
 */
public class Schedule extends RecordingInstance {
	private Adi adi;
	private String startTimeText;
	private String endTimeText;
	// -1 means absent from the message
	private int recordPriority = -1;
	private int redundancyCount = -1;
	private String mode;
	private Long channelId;

	public Adi getAdi() {
		return adi;
	}
	public void setAdi(Adi adi) {
		this.adi = adi;
	}
	public String getStartTimeText() {
		return startTimeText;
	}
	public void setStartTimeText(String startTimeText) {
		this.startTimeText = startTimeText;
	}
	public String getEndTimeText() {
		return endTimeText;
	}
	public void setEndTimeText(String endTimeText) {
		this.endTimeText = endTimeText;
	}

	/**
	 * @return the start time, or null when absent or not in PROVIDER_DATE_FORMAT.
	 */
	public Calendar getStartTime() {
		return toCalendar(startTimeText);
	}

	/**
	 * @return the end time, or null when absent or not in PROVIDER_DATE_FORMAT.
	 */
	public Calendar getEndTime() {
		return toCalendar(endTimeText);
	}

	public int getRecordPriority() {
		return recordPriority;
	}
	public void setRecordPriority(int recordPriority) {
		this.recordPriority = recordPriority;
	}
	public int getRedundancyCount() {
		return redundancyCount;
	}
	public void setRedundancyCount(int redundancyCount) {
		this.redundancyCount = redundancyCount;
	}
	public String getMode() {
		return mode;
	}
	public void setMode(String mode) {
		this.mode = mode;
	}
	public Long getChannelId() {
		return channelId;
	}
	public void setChannelId(Long channelId) {
		this.channelId = channelId;
	}

	private static Calendar toCalendar(String text) {
		if (text == null)
			return null;
		try {
			return CalendarUtil.stringToCalendar(text);
		}catch (IllegalArgumentException e) {
			return null;
		}
	}
}
