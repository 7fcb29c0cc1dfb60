package com.sysavio.tstv.rcsrminterface.model;

/**
 * Request to stop recordings; carries Stop instances.
 */
public class StopRequest extends RecordingRequest {
}
