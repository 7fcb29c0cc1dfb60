package com.sysavio.tstv.rcsrminterface.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Recording statuses, as the RM pushes them to the RCS; carries Status instances.
 */
public class StatusRequest extends RecordingRequest {

	@SuppressWarnings("unchecked")
	public List<Status> getStatuses() {
		return (List<Status>)(List<?>)getRecordingInstances();
	}
	public void setStatuses(List<Status> statuses) {
		setRecordingInstances(new ArrayList<RecordingInstance>(statuses));
	}
}
