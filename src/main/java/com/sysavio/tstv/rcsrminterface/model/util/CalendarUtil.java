package com.sysavio.tstv.rcsrminterface.model.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sysavio.tstv.rcsrminterface.model.RCSRMInterfaceConstants;

/**
 * Conversions between time text and Calendar.
 */
public class CalendarUtil {

	/**
	 * PROVIDER_DATE_FORMAT text (2026-12-17T10:00:00Z, 2026-12-17T10:00:00+01:00) or the text of
	 * to_char(col,'yyyy-mm-dd hh24:mi:ss tzr') as H2 prints it (2026-12-17 10:00:00 UTC,
	 * 2026-12-17 10:00:00 GMT+01:00).
	 */
	private static final Pattern TIME_TEXT = Pattern.compile(
			"(\\d{4}-\\d{2}-\\d{2})(?:T(\\d{2}:\\d{2}:\\d{2})(Z|[+-]\\d{2}:\\d{2})"
			+ "| (\\d{2}:\\d{2}:\\d{2}) (UTC|GMT[+-]\\d{2}:\\d{2}))");

	/**
	 * Parses PROVIDER_DATE_FORMAT text or the H2 to_char text above; the calendar's zone is the
	 * text's offset.
	 * @throws IllegalArgumentException for any other text.
	 */
	public static Calendar stringToCalendar(String value) {
		Matcher m = TIME_TEXT.matcher(value == null ? "" : value.trim());
		if (!m.matches())
			throw new IllegalArgumentException("Unparseable date: \"" + value + "\"");
		String time = m.group(2) != null ? m.group(2) : m.group(4);
		String zone = m.group(2) != null ? m.group(3) : m.group(5);
		if (zone.equals("Z"))
			zone = "UTC";
		else if (zone.charAt(0) == '+' || zone.charAt(0) == '-')
			zone = "GMT" + zone;
		TimeZone tz = TimeZone.getTimeZone(zone);
		// an offset Java does not know (e.g. +25:00) would fall back to GMT
		if (!tz.getID().equals(zone))
			throw new IllegalArgumentException("Unparseable zone: \"" + value + "\"");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setLenient(false);
		sdf.setTimeZone(tz);
		Calendar cal = Calendar.getInstance(tz);
		try {
			cal.setTime(sdf.parse(m.group(1) + " " + time));
		} catch (ParseException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
		return cal;
	}

	/** Formats with PROVIDER_DATE_FORMAT in the calendar's own zone. */
	public static String calendarToString(Calendar cal) {
		SimpleDateFormat sdf = (SimpleDateFormat)RCSRMInterfaceConstants.PROVIDER_DATE_FORMAT.clone();
		sdf.setTimeZone(cal.getTimeZone());
		return sdf.format(cal.getTime());
	}

	/** Text for an Oracle TIMESTAMPTZ: "yyyy-MM-dd HH:mm:ss.SSS zoneId", in that zone. */
	public static String getTimestampFormatFromDate(Date dt, String timeZoneId) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		sdf.setTimeZone(TimeZone.getTimeZone(timeZoneId));
		return sdf.format(dt) + " " + timeZoneId;
	}
}
