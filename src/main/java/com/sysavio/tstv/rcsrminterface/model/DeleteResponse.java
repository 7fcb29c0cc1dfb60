package com.sysavio.tstv.rcsrminterface.model;

/**
 * The answer to a DeleteRequest.
 */
public class DeleteResponse extends RecordingResponse {
}
