package com.sysavio.tstv.rcsrminterface.model.util;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads and rewrites the Licensing_Window and Play_Back_Windows values of a schedule. Each value
 * holds entries for the modes VOD and RTI (each at most once), separated by ';'; a window is
 * {@code <start>/<end>}, both times in PROVIDER_DATE_FORMAT; blanks around separators are allowed.
 * <ul>
 * <li>Licensing_Window, one window per mode:
 * {@code VOD=2026-12-17T10:00:00Z/2027-01-17T10:00:00Z;RTI=2026-12-17T10:00:00Z/2026-12-18T10:00:00Z}</li>
 * <li>Play_Back_Windows, one or more windows per mode separated by ',':
 * {@code VOD=<start>/<end>,<start>/<end>;RTI=<start>/<end>}</li>
 * </ul>
 * Blank text holds no entries.
 */
public class RecordingUtil {

	/** @return the start of the mode's licensing window, null when the text has none for it. */
	public static Calendar getLicensingWindowStart(String licensingWindow, String mode) throws ParseException {
		Calendar[] window = getLicensingWindow(licensingWindow, mode);
		return window == null ? null : window[0];
	}

	/** @return the end of the mode's licensing window, null when the text has none for it. */
	public static Calendar getLicensingWindowEnd(String licensingWindow, String mode) throws ParseException {
		Calendar[] window = getLicensingWindow(licensingWindow, mode);
		return window == null ? null : window[1];
	}

	/** @return the mode's playback windows as {start, end} pairs, empty when the text has none. */
	public static List<Calendar[]> getPlaybackWindows(String playbackWindows, String mode) throws ParseException {
		List<Calendar[]> windows = parse(playbackWindows).get(mode);
		return windows == null ? Collections.<Calendar[]>emptyList() : windows;
	}

	/** @return only the fromMode entry, relabelled toMode; null when there is none. */
	public static String updatePlaybackWindows(String playbackWindows, String fromMode, String toMode) throws ParseException {
		return relabel(playbackWindows, fromMode, toMode);
	}

	/** @return only the fromMode entry, relabelled toMode; null when there is none. */
	public static String updateLicensingWindow(String licensingWindow, String fromMode, String toMode) throws ParseException {
		return relabel(licensingWindow, fromMode, toMode);
	}

	private static Calendar[] getLicensingWindow(String text, String mode) throws ParseException {
		List<Calendar[]> windows = parse(text).get(mode);
		if (windows != null && windows.size() != 1)
			throw new ParseException("More than one licensing window for " + mode + ": " + text, 0);
		return windows == null ? null : windows.get(0);
	}

	private static String relabel(String text, String fromMode, String toMode) throws ParseException {
		String part = entries(text).get(fromMode);
		return part == null ? null : toMode + "=" + part;
	}

	/** Parses every entry of the text into mode -> windows. */
	private static Map<String, List<Calendar[]>> parse(String text) throws ParseException {
		Map<String, List<Calendar[]>> modes = new HashMap<String, List<Calendar[]>>();
		for (Map.Entry<String, String> entry : entries(text).entrySet()) {
			List<Calendar[]> windows = new ArrayList<Calendar[]>();
			for (String window : entry.getValue().split(",", -1)) {
				String[] times = window.split("/", -1);
				if (times.length != 2)
					throw new ParseException("Bad window: " + window, 0);
				windows.add(new Calendar[] { CalendarUtil.stringToCalendar(times[0]), CalendarUtil.stringToCalendar(times[1]) });
			}
			modes.put(entry.getKey(), windows);
		}
		return modes;
	}

	/** Splits "MODE=part;MODE=part" into mode -> part. */
	private static Map<String, String> entries(String text) throws ParseException {
		Map<String, String> entries = new HashMap<String, String>();
		if (text == null || text.trim().length() == 0)
			return entries;
		for (String entry : text.split(";", -1)) {
			int eq = entry.indexOf('=');
			String mode = eq < 0 ? null : entry.substring(0, eq).trim();
			if (!("VOD".equals(mode) || "RTI".equals(mode)) || entries.put(mode, entry.substring(eq + 1).trim()) != null)
				throw new ParseException("Bad window entry: " + entry, 0);
		}
		return entries;
	}
}
