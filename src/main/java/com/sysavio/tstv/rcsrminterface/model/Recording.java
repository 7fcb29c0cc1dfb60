/*
 * Holds every column of one recording row as plain fields, filled either by the all-fields
 * constructor or by Hibernate through the no-argument one. The key parts live in the RecordingId
 * held in id, and three getters forward to it. Only some fields have setters and fewer still have
 * getters, so most values set at construction or by field access cannot be read or changed through
 * this class's methods. The trial-use set is handed out live, so callers add and remove its
 * elements in place.
 */
package com.sysavio.tstv.rcsrminterface.model;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * A scheduled recording of one asset in one pool of an RM, keyed by RecordingId. New ones are
 * created by ScheduleProcessor; the RM core updates status, command and content values.
 * Hibernate reads and writes the fields directly (Recording.hbm.xml).
 */
public class Recording {
	/**
	 * Must be set before getRmId, getPoolId or getAssetId is called, since they dereference it and
	 * throw NullPointerException while it is null, as it is after the no-argument constructor.
	 */
	private RecordingId id;
	private String mode;
	/**
	 * A Long rather than long, so it can be null when no channel is given, whereas the primitive
	 * fields below default to 0 or false.
	 */
	private Long channelId;
	private String recordHDContent;
	/**
	 * Held by reference: the constructor and the setters store the caller's Calendar without
	 * copying, so a later change to that object also changes this recording's time; the same holds
	 * for every Calendar field here.
	 */
	private Calendar recordStartTime;
	private Calendar recordEndTime;
	/**
	 * Schedule uses -1 for a priority missing from the message; this field stores whatever int the
	 * caller passes and checks no range.
	 */
	private int recordPriority;
	private int redundancyCount;
	private int redundancyFailures;
	private int redundancySuccess;
	private String providerId;
	private long scheduleId;
	private String runTime;
	private String rating;
	private String type;
	private String category;
	private String actor;
	private int year;
	private String episodeTitle;
	private String episodeNumber;
	private String title;
	private String titleBrief;
	private String summaryShort;
	private String summaryMedium;
	private String summaryLong;
	private String advisories;
	private String displayRunTime;
	private String billingId;
	private String licensingWindow;
	private String seriesId;
	private String language;
	private String audioType;
	/**
	 * versionMajor and versionMinor have neither getter nor setter, so only the constructor or
	 * field access sets them.
	 */
	private int versionMajor;
	private int versionMinor;
	private int previewPeriod;
	private String closedCaptioning;
	private String providerQAContact;
	private Calendar viewingWindowStart;
	private Calendar viewingWindowDuration;
	private String titleAssetId;
	private String movieAssetId;
	private String posterAssetId;
	private String provider;
	private String contentUrl;
	/**
	 * Holds a RecordingRequestCommand value, from 0 (Failed) up to 7 (Locked) and beyond, as a
	 * plain int with no range check.
	 */
	private int command;
	/**
	 * Has a getter but no setter, so a status change reaches this object only through the
	 * constructor or field access.
	 */
	private int status;
	private boolean extendStopApplied;
	/**
	 * createDate has no setter while updateDate has one, so an update can restamp updateDate while
	 * the creation time keeps the value it was built or loaded with.
	 */
	private Calendar createDate;
	private Calendar updateDate;
	private Calendar lastStatusUpdate;
	/**
	 * percentComplete, contentFileSize and contentCheckSum have no accessors in this class, so
	 * only the constructor or field access fills them.
	 */
	private double percentComplete;
	private long contentFileSize;
	private String contentCheckSum;
	/**
	 * provisionTryStatus and extendStopTryStatus likewise have no accessors and are set only at
	 * construction or by field access.
	 */
	private int provisionTryStatus;
	private int extendStopTryStatus;
	private String programName;
	private String repeat;
	private String contractID;
	private String recordingRegion;
	private String playbackWindows;
	private int maxCopies;
	private Calendar deleteTime;
	private int refCount;
	private String catalogEntry;
	private Calendar purgeTime;
	private String productType;
	private String appType;
	private String posterDescription;
	private String posterImageName;
	/**
	 * Starts as an empty HashSet so that a Recording made with the no-argument constructor has a
	 * usable set; the full constructor replaces it with the caller's set, which may be null.
	 * TrialUseField keeps Object's equals and hashCode, so the set tells its elements apart by
	 * identity, and two fields with the same asset type, name and value both stay in it.
	 */
	private Set<TrialUseField> trialUseFields = new HashSet<TrialUseField>();

	/** For Hibernate. */
	public Recording() {
	}

	/**
	 * Assigns each argument to the field of the same name, in field declaration order. Many
	 * neighbouring parameters are Strings or ints, so two swapped arguments still compile and
	 * quietly store values in the wrong fields.
	 */
	public Recording(RecordingId id, String mode, Long channelId, String recordHDContent,
			Calendar recordStartTime, Calendar recordEndTime, int recordPriority,
			int redundancyCount, int redundancyFailures, int redundancySuccess, String providerId,
			long scheduleId, String runTime, String rating, String type, String category,
			String actor, int year, String episodeTitle, String episodeNumber, String title,
			String titleBrief, String summaryShort, String summaryMedium, String summaryLong,
			String advisories, String displayRunTime, String billingId, String licensingWindow,
			String seriesId, String language, String audioType, int versionMajor, int versionMinor,
			int previewPeriod, String closedCaptioning, String providerQAContact,
			Calendar viewingWindowStart, Calendar viewingWindowDuration, String titleAssetId,
			String movieAssetId, String posterAssetId, String provider, String contentUrl,
			int command, int status, boolean extendStopApplied, Calendar createDate,
			Calendar updateDate, Calendar lastStatusUpdate, double percentComplete,
			long contentFileSize, String contentCheckSum, int provisionTryStatus,
			int extendStopTryStatus, String programName, String repeat, String contractID,
			String recordingRegion, String playbackWindows, int maxCopies, Calendar deleteTime,
			int refCount, String catalogEntry, Calendar purgeTime, String productType,
			String appType, String posterDescription, String posterImageName,
			Set<TrialUseField> trialUseFields) {
		this.id = id;
		this.mode = mode;
		this.channelId = channelId;
		this.recordHDContent = recordHDContent;
		this.recordStartTime = recordStartTime;
		this.recordEndTime = recordEndTime;
		this.recordPriority = recordPriority;
		this.redundancyCount = redundancyCount;
		this.redundancyFailures = redundancyFailures;
		this.redundancySuccess = redundancySuccess;
		this.providerId = providerId;
		this.scheduleId = scheduleId;
		this.runTime = runTime;
		this.rating = rating;
		this.type = type;
		this.category = category;
		this.actor = actor;
		this.year = year;
		this.episodeTitle = episodeTitle;
		this.episodeNumber = episodeNumber;
		this.title = title;
		this.titleBrief = titleBrief;
		this.summaryShort = summaryShort;
		this.summaryMedium = summaryMedium;
		this.summaryLong = summaryLong;
		this.advisories = advisories;
		this.displayRunTime = displayRunTime;
		this.billingId = billingId;
		this.licensingWindow = licensingWindow;
		this.seriesId = seriesId;
		this.language = language;
		this.audioType = audioType;
		this.versionMajor = versionMajor;
		this.versionMinor = versionMinor;
		this.previewPeriod = previewPeriod;
		this.closedCaptioning = closedCaptioning;
		this.providerQAContact = providerQAContact;
		this.viewingWindowStart = viewingWindowStart;
		this.viewingWindowDuration = viewingWindowDuration;
		this.titleAssetId = titleAssetId;
		this.movieAssetId = movieAssetId;
		this.posterAssetId = posterAssetId;
		this.provider = provider;
		this.contentUrl = contentUrl;
		this.command = command;
		this.status = status;
		this.extendStopApplied = extendStopApplied;
		this.createDate = createDate;
		this.updateDate = updateDate;
		this.lastStatusUpdate = lastStatusUpdate;
		this.percentComplete = percentComplete;
		this.contentFileSize = contentFileSize;
		this.contentCheckSum = contentCheckSum;
		this.provisionTryStatus = provisionTryStatus;
		this.extendStopTryStatus = extendStopTryStatus;
		this.programName = programName;
		this.repeat = repeat;
		this.contractID = contractID;
		this.recordingRegion = recordingRegion;
		this.playbackWindows = playbackWindows;
		this.maxCopies = maxCopies;
		this.deleteTime = deleteTime;
		this.refCount = refCount;
		this.catalogEntry = catalogEntry;
		this.purgeTime = purgeTime;
		this.productType = productType;
		this.appType = appType;
		this.posterDescription = posterDescription;
		this.posterImageName = posterImageName;
		// Keeps the caller's set itself, not a copy, so the caller and this recording share one
		// set from here on.
		this.trialUseFields = trialUseFields;
	}

	/**
	 * Forwards to id: for an id built as (3, 7, "A1"), getRmId returns 3, getPoolId returns 7 and
	 * getAssetId returns "A1".
	 */
	public long getRmId() {
		return id.getRmId();
	}

	public long getPoolId() {
		return id.getPoolId();
	}

	public String getAssetId() {
		return id.getAssetId();
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public void setChannelId(Long channelId) {
		this.channelId = channelId;
	}

	public void setRecordHDContent(String recordHDContent) {
		this.recordHDContent = recordHDContent;
	}

	public Calendar getRecordStartTime() {
		return recordStartTime;
	}

	public void setRecordStartTime(Calendar recordStartTime) {
		this.recordStartTime = recordStartTime;
	}

	public Calendar getRecordEndTime() {
		return recordEndTime;
	}

	public void setRecordEndTime(Calendar recordEndTime) {
		this.recordEndTime = recordEndTime;
	}

	public void setRecordPriority(int recordPriority) {
		this.recordPriority = recordPriority;
	}

	public void setRedundancyCount(int redundancyCount) {
		this.redundancyCount = redundancyCount;
	}

	public void setRedundancyFailures(int redundancyFailures) {
		this.redundancyFailures = redundancyFailures;
	}

	public void setRedundancySuccess(int redundancySuccess) {
		this.redundancySuccess = redundancySuccess;
	}

	public void setProviderId(String providerId) {
		this.providerId = providerId;
	}

	public void setScheduleId(long scheduleId) {
		this.scheduleId = scheduleId;
	}

	public void setRunTime(String runTime) {
		this.runTime = runTime;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setActor(String actor) {
		this.actor = actor;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public void setEpisodeTitle(String episodeTitle) {
		this.episodeTitle = episodeTitle;
	}

	public void setEpisodeNumber(String episodeNumber) {
		this.episodeNumber = episodeNumber;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleBrief(String titleBrief) {
		this.titleBrief = titleBrief;
	}

	public void setSummaryShort(String summaryShort) {
		this.summaryShort = summaryShort;
	}

	public void setSummaryMedium(String summaryMedium) {
		this.summaryMedium = summaryMedium;
	}

	public void setSummaryLong(String summaryLong) {
		this.summaryLong = summaryLong;
	}

	public void setAdvisories(String advisories) {
		this.advisories = advisories;
	}

	public void setDisplayRunTime(String displayRunTime) {
		this.displayRunTime = displayRunTime;
	}

	public void setBillingId(String billingId) {
		this.billingId = billingId;
	}

	public void setLicensingWindow(String licensingWindow) {
		this.licensingWindow = licensingWindow;
	}

	public void setSeriesId(String seriesId) {
		this.seriesId = seriesId;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setAudioType(String audioType) {
		this.audioType = audioType;
	}

	public void setPreviewPeriod(int previewPeriod) {
		this.previewPeriod = previewPeriod;
	}

	public void setClosedCaptioning(String closedCaptioning) {
		this.closedCaptioning = closedCaptioning;
	}

	public void setProviderQAContact(String providerQAContact) {
		this.providerQAContact = providerQAContact;
	}

	public void setViewingWindowStart(Calendar viewingWindowStart) {
		this.viewingWindowStart = viewingWindowStart;
	}

	public void setViewingWindowDuration(Calendar viewingWindowDuration) {
		this.viewingWindowDuration = viewingWindowDuration;
	}

	public void setTitleAssetId(String titleAssetId) {
		this.titleAssetId = titleAssetId;
	}

	public void setMovieAssetId(String movieAssetId) {
		this.movieAssetId = movieAssetId;
	}

	public void setPosterAssetId(String posterAssetId) {
		this.posterAssetId = posterAssetId;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}

	public int getCommand() {
		return command;
	}

	/**
	 * Accepts any int and does not compare the new command with the current status.
	 */
	public void setCommand(int command) {
		this.command = command;
	}

	public int getStatus() {
		return status;
	}

	public void setExtendStopApplied(boolean extendStopApplied) {
		this.extendStopApplied = extendStopApplied;
	}

	public void setUpdateDate(Calendar updateDate) {
		this.updateDate = updateDate;
	}

	public void setProgramName(String programName) {
		this.programName = programName;
	}

	public void setRepeat(String repeat) {
		this.repeat = repeat;
	}

	public void setContractID(String contractID) {
		this.contractID = contractID;
	}

	public void setRecordingRegion(String recordingRegion) {
		this.recordingRegion = recordingRegion;
	}

	public void setPlaybackWindows(String playbackWindows) {
		this.playbackWindows = playbackWindows;
	}

	public void setMaxCopies(int maxCopies) {
		this.maxCopies = maxCopies;
	}

	public void setDeleteTime(Calendar deleteTime) {
		this.deleteTime = deleteTime;
	}

	public void setRefCount(int refCount) {
		this.refCount = refCount;
	}

	public void setCatalogEntry(String catalogEntry) {
		this.catalogEntry = catalogEntry;
	}

	public void setPurgeTime(Calendar purgeTime) {
		this.purgeTime = purgeTime;
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}

	public void setAppType(String appType) {
		this.appType = appType;
	}

	public void setPosterDescription(String posterDescription) {
		this.posterDescription = posterDescription;
	}

	public void setPosterImageName(String posterImageName) {
		this.posterImageName = posterImageName;
	}

	/**
	 * Returns the live set, so adding, removing or changing an element through it changes this
	 * recording's trial-use fields directly, without any setter.
	 */
	public Set<TrialUseField> getTrialUseFields() {
		return trialUseFields;
	}
}
