package com.sysavio.tstv.rcsrminterface.model;

/**
 * A request to get the status of a recording.
 */
public class GetStatus extends RecordingInstance {
}
