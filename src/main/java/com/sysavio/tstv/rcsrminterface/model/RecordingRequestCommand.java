package com.sysavio.tstv.rcsrminterface.model;

/**
 * Values of a recording's command column. Commands above Locked are the RM core's own
 * processing states.
 */
public final class RecordingRequestCommand {

	public static final Integer Failed = Integer.valueOf(0);
	public static final Integer Schedule = Integer.valueOf(1);
	public static final Integer Extend = Integer.valueOf(2);
	public static final Integer Cancel = Integer.valueOf(3);
	public static final Integer Delete = Integer.valueOf(4);
	public static final Integer Stop = Integer.valueOf(5);
	public static final Integer Processed = Integer.valueOf(6);
	public static final Integer Locked = Integer.valueOf(7);

	private RecordingRequestCommand() {
	}
}
