/*
 * Converts between Calendar field values and the text Castor reads or writes. Getting formats a
 * non-null Calendar in its own zone, setting parses the text with CalendarUtil, and a failed parse
 * is rethrown with the offending value in the message.
 */
package com.sysavio.tstv.rcsrminterface.model.util;

import java.util.Calendar;

import org.exolab.castor.mapping.GeneralizedFieldHandler;

/**
 * Castor field handler that writes and reads Calendar fields as PROVIDER_DATE_FORMAT text.
 */
public class CalendarFieldHandler extends GeneralizedFieldHandler {

	@Override
	public Object convertUponGet(Object value) {
		return value == null ? null : CalendarUtil.calendarToString((Calendar) value);
	}

	@Override
	public Object convertUponSet(Object value) {
		try {
			return CalendarUtil.stringToCalendar((String) value);
		} catch (Exception e) {
			throw new IllegalArgumentException("Invalid time: " + value, e);
		}
	}

	@Override
	public Class getFieldType() {
		return Calendar.class;
	}
}
