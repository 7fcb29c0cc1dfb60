package com.sysavio.tstv.rcsrminterface.model;

/**
 * A request to delete a recording.
 */
public class Delete extends RecordingInstance {
}
