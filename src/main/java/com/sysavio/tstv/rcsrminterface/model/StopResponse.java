package com.sysavio.tstv.rcsrminterface.model;

/**
 * The answer to a StopRequest.
 */
public class StopResponse extends RecordingResponse {
}
