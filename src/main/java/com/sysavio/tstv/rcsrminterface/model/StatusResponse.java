package com.sysavio.tstv.rcsrminterface.model;

/**
 * The answer to a StatusRequest.
 */
public class StatusResponse extends RecordingResponse {
}
