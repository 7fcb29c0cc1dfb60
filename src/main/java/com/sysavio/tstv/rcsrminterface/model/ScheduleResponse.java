package com.sysavio.tstv.rcsrminterface.model;

/**
 * The answer to a ScheduleRequest.
 */
public class ScheduleResponse extends RecordingResponse {
}
