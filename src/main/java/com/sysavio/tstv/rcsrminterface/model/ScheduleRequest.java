package com.sysavio.tstv.rcsrminterface.model;

/**
 * Request to schedule recordings; carries Schedule instances.
 */
public class ScheduleRequest extends RecordingRequest {
}
