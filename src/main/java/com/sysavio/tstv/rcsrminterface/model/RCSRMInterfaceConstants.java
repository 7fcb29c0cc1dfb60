package com.sysavio.tstv.rcsrminterface.model;

import java.text.SimpleDateFormat;

/**
 * Constants shared by the RCS/RM interface. The SimpleDateFormat constants are not thread safe:
 * clone them before use.
 */
public class RCSRMInterfaceConstants {

	/** ADI Run_Time, e.g. 01:30:00. */
	public static final SimpleDateFormat RUN_TIME_FORMAT = new SimpleDateFormat("HH:mm:ss");
	/** ADI Display_Run_Time, e.g. 01:30. */
	public static final SimpleDateFormat DISPLAY_RUN_TIME_FORMAT = new SimpleDateFormat("HH:mm");
	/** Times in XML messages and ADI values, ISO 8601 with offset, e.g. 2026-12-17T10:00:00+01:00. */
	public static final SimpleDateFormat PROVIDER_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");

	/** Asset type a trial use field belongs to. */
	public static class TrialUseFieldAssetType {
		public static final Integer PACKAGE_ASSET_VALUE = Integer.valueOf(1);
		public static final Integer TITLE_ASSET_VALUE = Integer.valueOf(2);
		public static final Integer MOVIE_ASSET_VALUE = Integer.valueOf(3);
		public static final Integer POSTER_ASSET_VALUE = Integer.valueOf(4);
	}

	public RCSRMInterfaceConstants() {
	}

	/** CableLabs HDContent is "Y" or "N", upper case only. */
	public static boolean isValidRecordHDContentValue(String value) {
		return "Y".equals(value) || "N".equals(value);
	}

	/** True while the recording is with the RTC: 201 provisioning or 202 recording. */
	public static boolean isRecordingActive(int status) {
		return status == 201 || status == 202;
	}

	/** Names of the recording status codes. */
	public class RecordingState {

		public RecordingState() {
		}

		public String getState(int status) {
			switch (status) {
			case 200: return "Scheduled";
			case 201: return "Provisioning";
			case 202: return "Recording";
			case 203: return "Recorded";
			case 300: return "Deleted";
			case 510: return "Already processed";
			case 599: return "Failed";
			default: return "Unknown";
			}
		}
	}
}
