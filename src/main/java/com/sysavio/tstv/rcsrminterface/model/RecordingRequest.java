package com.sysavio.tstv.rcsrminterface.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A recording request message: the recording instances of one kind that it carries.
 */
public abstract class RecordingRequest {
	private List<RecordingInstance> recordingInstances = new ArrayList<RecordingInstance>();

	public List<RecordingInstance> getRecordingInstances() {
		return recordingInstances;
	}
	public void setRecordingInstances(List<RecordingInstance> recordingInstances) {
		this.recordingInstances = recordingInstances;
	}
}
