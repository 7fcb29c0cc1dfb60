package com.sysavio.tstv.rcsrminterface.model;

/**
 * Request to ask for recording statuses; carries GetStatus instances.
 */
public class GetStatusRequest extends RecordingRequest {
}
