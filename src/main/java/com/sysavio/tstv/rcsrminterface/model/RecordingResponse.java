package com.sysavio.tstv.rcsrminterface.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer to a recording request: one result per recording instance, in request order.
 */
public abstract class RecordingResponse {
	private List<RecordingResponseInstance> recordingResponseInstances = new ArrayList<RecordingResponseInstance>();

	public List<RecordingResponseInstance> getRecordingResponseInstances() {
		return recordingResponseInstances;
	}
	public void setRecordingResponseInstances(List<RecordingResponseInstance> recordingResponseInstances) {
		this.recordingResponseInstances = recordingResponseInstances;
	}
}
