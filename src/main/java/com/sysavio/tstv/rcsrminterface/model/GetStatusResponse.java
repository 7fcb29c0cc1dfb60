package com.sysavio.tstv.rcsrminterface.model;

/**
 * The answer to a GetStatusRequest.
 */
public class GetStatusResponse extends RecordingResponse {
}
