package com.sysavio.tstv.rcsrminterface.model;

/**
 * A name and value from the ADI that the Recording has no field for, kept with the asset type
 * (package, title, movie or poster) it came from.
 * <p>
 * equals and hashCode are deliberately not overridden: a request may carry the same asset type
 * and name more than once and each one is kept, and ScheduleProcessor.mergeTrialUseFields
 * changes values while the fields sit in hash sets and removes the exact element it matched.
 */
public class TrialUseField {
	private Long id;
	private int assetType;
	private String name;
	private String value;
	private Recording recording;

	/** For Hibernate. */
	public TrialUseField() {
	}

	public TrialUseField(int assetType, String name, String value) {
		this.assetType = assetType;
		this.name = name;
		this.value = value;
	}

	public int getAssetType() {
		return assetType;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Recording getRecording() {
		return recording;
	}

	public void setRecording(Recording recording) {
		this.recording = recording;
	}
}
