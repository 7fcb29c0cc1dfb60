package com.sysavio.tstv.rcsrminterface.model;

/**
 * A request to stop a recording.
 */
public class Stop extends RecordingInstance {
}
