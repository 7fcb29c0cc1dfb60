package com.sysavio.tstv.rcsrminterface.model;

/**
 * Request to delete recordings; carries Delete instances.
 */
public class DeleteRequest extends RecordingRequest {
}
