/*
 * Checks a recording schedule request and stores it as a Recording row, either creating the row or
 * updating the one already stored. The request is an ADI package: header metadata, a title asset,
 * one Movie child and an optional Poster child. process runs validate first, and calls save only
 * when validate returns 200. validate fills the instance fields from the metadata name/value pairs
 * through the validate*Elements methods and the read*Value helpers. Unknown or repeated pairs
 * collect in trialUseFields through addTrialUseField, whose refusal travels as
 * TrialUseFieldException up to process. Every failure writes a message to the schedule and returns
 * a numeric code.
 */
package com.sysavio.message.soMd;

import com.sysavio.tstv.rcsrminterface.message.config.RMException;
import com.sysavio.tstv.rcsrminterface.model.Adi;
import com.sysavio.tstv.rcsrminterface.model.AppData;
import com.sysavio.tstv.rcsrminterface.model.Asset;
import com.sysavio.tstv.rcsrminterface.model.Channel;
import com.sysavio.tstv.rcsrminterface.model.Metadata;
import com.sysavio.tstv.rcsrminterface.model.RCSRMInterfaceConstants;
import com.sysavio.tstv.rcsrminterface.model.RM;
import com.sysavio.tstv.rcsrminterface.model.Recording;
import com.sysavio.tstv.rcsrminterface.model.RecordingId;
import com.sysavio.tstv.rcsrminterface.model.RecordingInstance;
import com.sysavio.tstv.rcsrminterface.model.RecordingRequestCommand;
import com.sysavio.tstv.rcsrminterface.model.Schedule;
import com.sysavio.tstv.rcsrminterface.model.TrialUseField;
import com.sysavio.tstv.rcsrminterface.model.util.CalendarUtil;
import com.sysavio.tstv.rcsrminterface.model.util.RecordingUtil;
import com.sysavio.util.HibernateHelper;
import com.sysavio.util.RMWebUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.hibernate.HibernateException;
import org.hibernate.Session;

/**
 * The fields are the state shared between validate, which writes them, and save, which reads them.
 * They start at the defaults below and are never reset. The read*Value helpers treat a non-empty
 * or non-zero field as already read, so a second process call on the same instance would see the
 * first request's values as already set.
 */
public class ScheduleProcessor
    extends CommandProcessor
{
    /**
     * Parsed from the package header in validate; a negative or non-numeric value fails with 1414.
     * Only the new-recording constructor in save reads the two versions.
     */
    private int versionMajor = 0;

    private int versionMinor = 0;

    private String titleBrief = ""; // Title_Brief

    private String title = ""; // Title

    private String episodeName = ""; // Episode_Name

    private String episodeNumber = ""; // Episode_ID

    private String summaryShort = ""; // Summary_Short

    private String summaryMedium = ""; // Summary_Medium

    private String summaryLong = ""; // Summary_Long

    private String rating = ""; // Rating

    private String advisories = ""; // Advisories

    private String actors = ""; // Actors

    private String category = ""; // Category

    private String billingId = ""; // Billing_ID

    private int year = 0; // Year

    private String runTime = ""; // Run_Time

    private String displayRunTime = ""; // Display_Run_Time

    private String licensingWindow = ""; // Licensing_Window

    private long scheduleId = 0; // Schedule_ID

    private String audioType = ""; // Audio_Type

    private String type = ""; // Type

    private String hdTv = null; // HDContent

    /**
     * Set from Schedule.getStartTime in validate, not from a Start_Time AppData. save compares it
     * and recordEnd with lockoutTime and with the stored times.
     */
    private Calendar recordStart = null; // Start_Time

    private Calendar recordEnd = null; // End_Time

    private int previewPeriod = 0; // Preview_Period

    private String closedCaptioning = null; // Closed_Captioning

    private String providerQAContact = null; // Provider_QA_Contact

    private String programId = null; // Program_ID

    private Calendar viewingWindowStart = null; // StartOver_Service_Viewing_Window_Start

    private Calendar viewingWindowDuration = null; // StartOver_Service_Viewing_Window_Duration

    /**
     * title_assetId, movie_assetId and poster_assetId are set in validate and must match four
     * letters followed by sixteen digits, e.g. ABCD0000000000000001. Only the poster ID may be
     * null.
     */
    private String title_assetId = null;

    private String movie_assetId = null;

    private String poster_assetId = null;

    private String provider = null;

    private String providerId = null;

    /**
     * Never changed in this class, so save always writes an empty content URL.
     */
    private String contentUrl = "";

    private String language = null; // SCHEDULE_LANGUAGE

    private String contractId = null; // Contract_ID

    private String programName = null; // Program_Name

    private String repeat = null; // Repeat

    private String recordingRegion = null; // Recording_Regions

    private String playbackWindows = null; // Play_Back_Windows

    private String catalogEntry = null; // Catalog_Entry

    private String seriesId = null;

    /**
     * Taken from Schedule.getRecordPriority in validate, not from the Record_Priority AppData,
     * which validateTitleElements ignores.
     */
    private int recordPriority = 0;

    private int maxCopies = 0;

    private int refCount = 0; // Ref_Count

    /**
     * Starts at 1, but validate overwrites it with the schedule's redundancy count before any path
     * can return 200. save only runs after that 200, so this default is never stored.
     */
    private int redundancyCount = 1;

    /**
     * Neither redundancy counter is changed in this class, so save writes 0 for both.
     */
    private int redundancyFailures = 0;

    private int redundancySuccess = 0;

    private Calendar deleteTime = null; // Delete_Time

    private Calendar purgeTime = null; // Purge_Time

    private String productType = null;

    /**
     * The App attribute of the first title AppData. Every AppData in the title, movie and poster
     * lists must carry this same value, or validation fails with 1403.
     */
    private String appType = null;

    private String poster_description = null; // Poster_Description

    private String poster_imageName = null; // Poster_ImageName

    /**
     * Becomes true only when save turns an existing recording whose command is not Schedule into
     * an Extend. It is also passed to the new-recording constructor, where it holds its current
     * value, false by default.
     */
    private boolean extendStopApplied = false;

    // collects the unrecognized or duplicated appData elements as trial use fields
    private Set<TrialUseField> trialUseFields = new HashSet<TrialUseField>();

    public ScheduleProcessor()
    {
    }

    /**
     * Checks the request in a fixed order and returns 200, or the code of the first failed check
     * after writing its message to the schedule. The order is: header (1414 for versions, 1410 for
     * provider IDs, 1403 for product), package AppData, title asset, child assets, start and end
     * times (1409), priority (1410), then the title, movie and poster elements, and last the order
     * fields. A TrialUseFieldException from addTrialUseField is not caught here and ends
     * validation at once.
     */
    private int validate( Schedule schedule ) throws TrialUseFieldException
    {
        int result = 200;
        Adi adi;
        Asset titleAsset;
        List<Asset> assets;
        Metadata titleMetadata;
        List<AppData> titleAppDatas, movieAppDatas, posterAppDatas = null;
        Asset movieAsset = null, posterAsset = null;
        int idx = 0;

        // Without an ADI nothing else can be read; this is the only place that returns 1400.
        adi = schedule.getAdi();
        if( adi == null )
        {
            writeError(schedule, RMWebUtil.getMessage("ScheduleProcessor.18"), RMWebUtil.getMessageUS("ScheduleProcessor.18") );
            return 1400;
        }

        // The package-level metadata holds the version, provider, provider ID and product that are
        // checked next.
        Metadata metadata = adi.getMetadata();

        //
        // Header checks
        //

        try
        {
            // Integer.valueOf throws NumberFormatException for null as well as for non-numeric
            // text, so a missing version also ends in 1414.
            versionMajor = Integer.valueOf( metadata.getVersionMajor() );
            versionMinor = Integer.valueOf(  metadata.getVersionMinor() );
        }
        catch( NumberFormatException e )
        {
            writeError(schedule, RMWebUtil.getMessage("ScheduleProcessor.19"), RMWebUtil.getMessageUS("ScheduleProcessor.19") );
            return 1414;
        }

        // Zero is accepted; only negative versions are refused.
        if( versionMajor < 0 || versionMinor < 0 )
        {
            writeError(schedule, RMWebUtil.getMessage("ScheduleProcessor.19"), RMWebUtil.getMessageUS("ScheduleProcessor.19") );
            return 1414;
        }

        provider = metadata.getProvider();
        // Whitespace-only text counts as missing for provider, provider ID and product type alike.
        if( provider == null || provider.trim().length() == 0 )
        {
            writeError(schedule, RMWebUtil.getMessage("ScheduleProcessor.20"), RMWebUtil.getMessageUS("ScheduleProcessor.20") );
            return 1410;
        }

        providerId = metadata.getProviderID();
        if( providerId == null || providerId.trim().length() == 0 )
        {
            writeError(schedule, RMWebUtil.getMessage("ScheduleProcessor.21"), RMWebUtil.getMessageUS("ScheduleProcessor.21") );
            return 1410;
        }

        productType = metadata.getProduct();
        if( productType == null || productType.trim().length() == 0 )
        {
            writeError(schedule, RMWebUtil.getMessage("ScheduleProcessor.22"), RMWebUtil.getMessageUS("ScheduleProcessor.22") );
            return 1403;
        }

        // AppData checks
        if( metadata.getAppDatas() != null )
        {
            // Each package AppData other than the two names below becomes a Package trial use
            // field. A null or empty value, or one over 2000 characters, makes addTrialUseField
            // throw and ends the request with 1414.
            for( AppData appDta : metadata.getAppDatas() )
            {
                // Skip the following fields
                if( appDta.getName().equals( "Content_Type" ) ||
                    appDta.getName().equals( "Metadata_Spec_Version" ) )
                    continue;

                addTrialUseField(schedule, RCSRMInterfaceConstants.TrialUseFieldAssetType.PACKAGE_ASSET_VALUE, appDta.getName(), appDta.getValue() );
            }
        }

        //
        // Asset checks
        //

        // No Title Asset?
        titleAsset = adi.getAsset();
        // From here on most structural failures share code 1403, and only the message key tells
        // them apart.
        if( titleAsset == null )
        {
            writeError(schedule, RMWebUtil.getMessage("ScheduleProcessor.25"), RMWebUtil.getMessageUS("ScheduleProcessor.25") );
            return 1403;
        }

        titleMetadata = titleAsset.getMetadata();

        // no title metadata in title asset?
        if( titleMetadata == null )
        {
            writeError(schedule, RMWebUtil.getMessage("ScheduleProcessor.26"), RMWebUtil.getMessageUS("ScheduleProcessor.26") );
            return 1403;
        }

        // no Asset ID for title?
        title_assetId = titleMetadata.getAssetID();
        // String.matches needs the whole value to fit the pattern. ABCD0000000000000001 passes.
        // ABC00000000000000001 (three letters) fails with 1403, and so does any ID with fifteen
        // digits.
        if( title_assetId == null || !title_assetId.matches( "[A-Za-z]{4}[0-9]{16}" ) )
        {
            writeError(schedule, RMWebUtil.getMessage("ScheduleProcessor.28"), RMWebUtil.getMessageUS("ScheduleProcessor.28") );
            return 1403;
        }

        // Title metadata checks
        //
        titleAppDatas = titleMetadata.getAppDatas();

        // Need some appData in Title metadata
        if( titleAppDatas.isEmpty() )
        {
            writeError(schedule, RMWebUtil.getMessage("ScheduleProcessor.29"), RMWebUtil.getMessageUS("ScheduleProcessor.29") );
            return 1403;
        }

        // chack App value on title asset metadata
        appType = titleAppDatas.get( 0 ).getApp();
        // The first title AppData fixes appType, and the three element validators then require it
        // on every entry. That is why the title list must not be empty just above.
        if( appType == null || appType.trim().length() == 0 )
        {
            writeError(schedule, RMWebUtil.getMessage("ScheduleProcessor.30"), RMWebUtil.getMessageUS("ScheduleProcessor.30") );
            return 1403;
        }

        // Child asset checks
        //
        assets = titleAsset.getAssets();
        // One or two children are allowed, e.g. a Movie alone or a Movie and a Poster. No
        // children, or three, fails with 1403.
        if( assets.isEmpty() || assets.size() > 2 )
        {
            writeError(schedule, RMWebUtil.getMessage("ScheduleProcessor.31"), RMWebUtil.getMessageUS("ScheduleProcessor.31") );
            return 1403;
        }

        // Need to get the Movie asset base on class name
        for( idx = 0; idx < assets.size(); idx++ )
        {
            // The asset class is compared ignoring case. If both children have the same class, the
            // later one wins. A child of any other class is neither picked nor refused here, but
            // the Movie check below still needs one of the children to be a Movie.
            Asset asset = assets.get( idx );
            if( "Movie".equalsIgnoreCase( asset.getMetadata().getAssetClass() ) )
            {
                movieAsset = asset;
            }
            if( "Poster".equalsIgnoreCase( asset.getMetadata().getAssetClass() ) )
            {
                posterAsset = asset;
            }
        }

        // No Movie Asset?
        if( movieAsset == null )
        {
            writeError(schedule, RMWebUtil.getMessage("ScheduleProcessor.32"), RMWebUtil.getMessageUS("ScheduleProcessor.32") );
            return 1403;
        }

        movie_assetId = movieAsset.getMetadata().getAssetID();
        if( movie_assetId == null || !movie_assetId.matches( "[A-Za-z]{4}[0-9]{16}" ) )
        {
            writeError(schedule, RMWebUtil.getMessage("ScheduleProcessor.33"), RMWebUtil.getMessageUS("ScheduleProcessor.33") );
            return 1403;
        }

        movieAppDatas = movieAsset.getMetadata().getAppDatas();

        // need some appData in Movie metadata
        if( movieAppDatas.isEmpty() )
        {
            writeError(schedule, RMWebUtil.getMessage("ScheduleProcessor.34"), RMWebUtil.getMessageUS("ScheduleProcessor.34") );
            return 1403;
        }

        // The Poster is optional; without one, posterAppDatas stays null and
        // validatePosterElements returns 200 at once. When a Poster is present, a missing asset ID
        // is allowed, but a given one must match the same pattern.
        if( posterAsset != null )
        {
            poster_assetId = posterAsset.getMetadata().getAssetID();
            if( poster_assetId != null && !poster_assetId.matches( "[A-Za-z]{4}[0-9]{16}" ) )
            {
                writeError(schedule, RMWebUtil.getMessage("ScheduleProcessor.148"), RMWebUtil.getMessageUS("ScheduleProcessor.148") );
                return 1403;
            }

            posterAppDatas = posterAsset.getMetadata().getAppDatas();

            // need some appData in Poster metadata
            if( posterAppDatas.isEmpty() )
            {
                writeError(schedule, RMWebUtil.getMessage("ScheduleProcessor.34"), RMWebUtil.getMessageUS("ScheduleProcessor.34") );
                return 1403;
            }
        }

        // Need Start Time
        recordStart = schedule.getStartTime();
        // Only presence is checked here. save later compares both times with lockoutTime and with
        // the stored recording.
        if( recordStart == null )
        {
            writeError(schedule, RMWebUtil.getMessage("ScheduleProcessor.35"), RMWebUtil.getMessageUS("ScheduleProcessor.35") );
            return 1409;
        }

        // Need End Time
        recordEnd = schedule.getEndTime();
        if( recordEnd == null )
        {
            writeError(schedule, RMWebUtil.getMessage("ScheduleProcessor.36"), RMWebUtil.getMessageUS("ScheduleProcessor.36") );
            return 1409;
        }

        recordPriority = schedule.getRecordPriority();
        // A negative priority fails with 1410.
        if( recordPriority < 0 )
        {
            writeError(schedule, RMWebUtil.getMessage("ScheduleProcessor.37"), RMWebUtil.getMessageUS("ScheduleProcessor.37") );
            return 1410;
        }

        // Read without any range check; save writes it into the recording unchanged.
        redundancyCount = schedule.getRedundancyCount();
        //
        // AppData checks
        //
        result = validateTitleElements( titleAppDatas, schedule );
        if( result != 200 )
        {
            return result;
        }

        result = validateMovieElements( movieAppDatas, schedule );
        if( result != 200 )
        {
            return result;
        }

        result = validatePosterElements( posterAppDatas, schedule );
        if( result != 200 )
        {
            return result;
        }

        //
        // Order checks
        //

        if( schedule.getAssetId() == null || !schedule.getAssetId().matches( "[A-Za-z]{4}[0-9]{16}" ) )
        {
            // The schedule's own asset ID must have the same four-letter, sixteen-digit form.
            // Together with rmId and poolId it forms the RecordingId key that save looks up.
            writeError(schedule, RMWebUtil.getMessage("ScheduleProcessor.39") , RMWebUtil.getMessageUS("ScheduleProcessor.39") );
            result = 1403;
            return result;
        }

        // Both IDs must be positive; 0 or any negative value fails with 1403.
        if( schedule.getRmId() <= 0
           || schedule.getPoolId() <= 0 )
        {
            writeError(schedule, RMWebUtil.getMessage("ScheduleProcessor.40"), RMWebUtil.getMessageUS("ScheduleProcessor.40") );
            result = 1403;
            return result;
        }

        // These values are required for every schedule. programName, contractId, recordingRegion
        // and deleteTime are set only if the title carried Program_Name, Contract_ID,
        // Recording_Regions and Delete_Time, so a title lacking any of them fails here with 1403.
        if( schedule.getMode() == null
            || schedule.getChannelId() == null
            || schedule.getRecordPriority() == -1
            || schedule.getRedundancyCount() == -1
            || programName == null
            || contractId == null
            || recordingRegion == null
            || deleteTime == null )
        {
            writeError(schedule, RMWebUtil.getMessage("ScheduleProcessor.41") , RMWebUtil.getMessageUS("ScheduleProcessor.41") );
            result = 1403;
            return result;
        }

        return result;
    }

    /**
     * Processor writes all errors and warnings into Schedule error description
     * which is sent back to client in response
     *
     * @param rec  Recording Instance
     * @param resp  HTTP Servlet Response
     *
     * @return result code
     */
    @Override
    public int process(RecordingInstance rec, HttpServletResponse resp)
    {
    	// The cast throws ClassCastException if rec is not a Schedule, so callers must pass one.
    	Schedule schedule = (Schedule)rec;
        int result = 200;

        // Validate the input
        try
        {
        	// Validation fills the instance fields that save reads, so save must never run before
        	// validate has returned 200.
        	result = validate( schedule );
        	if( result != 200 )
        	{
        		return result;
        	}
        }
        catch(TrialUseFieldException et)
        {
        	// addTrialUseField stores 1414 in trialUseFieldErrorCode before throwing, so this
        	// returns 1414 with the message already written.
        	return trialUseFieldErrorCode;
        }

        // Save the input into DB
        result = save( schedule );

        return result;
    }

    /**
     * Utility function to read string value from AppData
     *
     * @param appData Name Value Pair
     *
     * @return String value
     */
    private String readStrValue( AppData appData, int assetType, Schedule schedule, String currentValue ) throws TrialUseFieldException
    {
        // Keeps the first non-empty value. While the field is null or empty, the element's value
        // is returned, even a null one. Otherwise the repeat becomes a trial use field and the
        // current value is kept. Example: Title "A" then Title "B" leaves title "A" and adds a
        // field named Title with value B. An empty first value leaves the field empty, so a later
        // repeat is taken as the first value.
        if( StringUtils.isEmpty( currentValue ) )
        {
            // update valueStr
            return appData.getValue();
        }
        else
        {
            //put to trialUseField set
            addTrialUseField(schedule, assetType, appData.getName(), appData.getValue());
            return currentValue;
        }
    }

    /**
     * Utility function to read integer value from AppData
     *
     * @param appData Name Value Pair
     *
     * @return int value
     */
    private int readIntValue( AppData appData, int assetType, Schedule schedule, int currentValue ) throws TrialUseFieldException
    {
        // Zero marks a field that is not read yet. The first element is parsed and returned, and a
        // NumberFormatException reaches the caller. A later element is parsed only to check it,
        // then stored as a trial use field while the current value is kept. So a first Year of "0"
        // leaves year at 0, and a following Year "2001" is taken as the first value, not as a
        // repeat.
        if( currentValue == 0 )
        {
            // update currentValue
            return Integer.parseInt( appData.getValue() );
        }
        else
        {
            try
            {
                //ensure value is int
                Integer.parseInt( appData.getValue() );
            }
            catch( NumberFormatException e )
            {
                throw e;
            }

            //put to trialUseField set
            addTrialUseField(schedule, assetType, appData.getName(), appData.getValue());
            return currentValue;
        }
    }

    /**
     * Utility function to read long value from AppData
     *
     * @param appData Name Value Pair
     *
     * @return long value
     */
    private long readLongValue( AppData appData, int assetType, Schedule schedule, long currentValue ) throws TrialUseFieldException
    {
        // Same rule as readIntValue, with long parsing: 0 means unset, so a second Schedule_ID
        // after "0" is read as the first. validateTitleElements refuses a result of 0 in any case.
        if( currentValue == 0 )
        {
            // update currentValue
            return Long.parseLong( appData.getValue() );
        }
        else
        {
            try
            {
                //ensure value is long
                Long.parseLong( appData.getValue() );
            }
            catch( NumberFormatException e )
            {
                throw e;
            }

            //put to trialUseField set
            addTrialUseField(schedule, assetType, appData.getName(), appData.getValue());
            return currentValue;
        }
    }

    /**
     * Utility function to read calendar value from AppData
     *
     * @param appData Name Value Pair
     *
     * @return Calendar value
     */
    private Calendar readCalendarValue( AppData appData, int assetType, Schedule schedule, Calendar currentValue ) throws TrialUseFieldException, RMException
    {
        // Delegates with the element's name and value, so both overloads share one parse rule and
        // one trial-use rule.
        return readCalendarValue( appData.getName(), appData.getValue(), assetType, schedule, currentValue );
    }

    /**
     * Utility function to read calendar value from a name value pair
     *
     * @param name field name
     * @param value field value
     *
     * @return Calendar value
     */
    private Calendar readCalendarValue( String name, String value, int assetType, Schedule schedule, Calendar currentValue ) throws TrialUseFieldException, RMException
    {
        // Any failure of CalendarUtil.stringToCalendar is wrapped in RMException, which each
        // caller turns into its own error code. A null currentValue gets the parsed calendar back.
        // Otherwise the value is parsed only to check its form and is then recorded as a trial use
        // field, so a malformed repeat fails the request just as a malformed first value does.
        // addTrialUseField runs outside the try, so its exception reaches process unwrapped.
        try
        {
            //ensure value is calendar
            if( currentValue == null )
            {
                return CalendarUtil.stringToCalendar( value );
            }
            else
            {
                CalendarUtil.stringToCalendar( value );
            }
        }
        catch( Exception e )
        {
            throw new RMException( e );
        }

        //put to trialUseField set
        addTrialUseField(schedule, assetType, name, value);
        return currentValue;
    }

    /**
     * Validate elements of Title Asset metadata
     *
     * @param titleAppDatas List of AppData object
     *
     * @return result code
     */
    private int validateTitleElements( List<AppData> titleAppDatas, Schedule schedule ) throws TrialUseFieldException
    {
        // Walks the title AppData in list order, checks each App value, and dispatches by exact,
        // case-sensitive name. Known names go through the read*Value helpers, so a repeat becomes
        // a trial use field. Six names that are taken from the Schedule object are dropped. Any
        // other name becomes a Title trial use field. The first failed check writes its message
        // and returns its code, and later entries are never read.
        for (AppData appData : titleAppDatas )
        {
            // The mismatch message names both the expected App and the one found.
            if ( !appType.equals( appData.getApp() ) )
            {
                writeError(schedule, RMWebUtil.getMessage("ScheduleProcessor.43", appType, appData.getApp() ) , RMWebUtil.getMessageUS("ScheduleProcessor.43", appType, appData.getApp() ) );
                return 1403;
            }

            if ( appData.getName().equals("Title_Brief"))
            {
                titleBrief = readStrValue( appData, RCSRMInterfaceConstants.TrialUseFieldAssetType.TITLE_ASSET_VALUE, schedule, titleBrief );
            }
            else if ( appData.getName().equals( "Title" ) )
            {
                title = readStrValue( appData, RCSRMInterfaceConstants.TrialUseFieldAssetType.TITLE_ASSET_VALUE, schedule, title );
            }
            else if ( appData.getName().equals( "Episode_Name" ) )
            {
                episodeName = readStrValue( appData, RCSRMInterfaceConstants.TrialUseFieldAssetType.TITLE_ASSET_VALUE, schedule, episodeName );
            }
            else if ( appData.getName().equals( "Episode_ID" ) )
            {
                episodeNumber = readStrValue( appData, RCSRMInterfaceConstants.TrialUseFieldAssetType.TITLE_ASSET_VALUE, schedule, episodeNumber );
            }
            else if ( appData.getName().equals( "Summary_Short" ) )
            {
                summaryShort = readStrValue( appData, RCSRMInterfaceConstants.TrialUseFieldAssetType.TITLE_ASSET_VALUE, schedule, summaryShort );
            }
            else if ( appData.getName().equals( "Summary_Medium" ) )
            {
                summaryMedium = readStrValue( appData, RCSRMInterfaceConstants.TrialUseFieldAssetType.TITLE_ASSET_VALUE, schedule, summaryMedium );
            }
            else if ( appData.getName().equals( "Summary_Long" ) )
            {
                summaryLong = readStrValue( appData, RCSRMInterfaceConstants.TrialUseFieldAssetType.TITLE_ASSET_VALUE, schedule, summaryLong );
            }
            else if ( appData.getName().equals( "Rating" ) )
            {
                rating = readStrValue( appData, RCSRMInterfaceConstants.TrialUseFieldAssetType.TITLE_ASSET_VALUE, schedule, rating );
            }
            else if ( appData.getName().equals( "Advisories" ) )
            {
                advisories = readStrValue( appData, RCSRMInterfaceConstants.TrialUseFieldAssetType.TITLE_ASSET_VALUE, schedule, advisories );
            }
            else if ( appData.getName().equals( "Run_Time" ) )
            {
                // verify input obeys the run time format
                SimpleDateFormat sdf = (SimpleDateFormat)RCSRMInterfaceConstants.RUN_TIME_FORMAT.clone();
                // The shared format is cloned because SimpleDateFormat holds mutable state and is
                // not safe to share between threads. parse needs only a leading match of the
                // pattern, and a failure returns 1409 with the pattern in the message. The catch
                // also takes a TrialUseFieldException thrown by readStrValue for a refused repeat,
                // so that case returns 1409 here instead of reaching process.
                try
                {
                    sdf.parse( appData.getValue() );
                    runTime = readStrValue( appData, RCSRMInterfaceConstants.TrialUseFieldAssetType.TITLE_ASSET_VALUE, schedule, runTime );
                }
                catch( Exception e )
                {
                	writeError(schedule, RMWebUtil.getMessage("ScheduleProcessor.55", sdf.toPattern() )  , RMWebUtil.getMessageUS("ScheduleProcessor.55", sdf.toPattern() ) );
                	return 1409;
                }
            }
            else if ( appData.getName().equals( "Display_Run_Time" ) )
            {
                // Same check as Run_Time, but against the display run-time format, with 1409 on
                // failure.
                SimpleDateFormat sdf = (SimpleDateFormat)RCSRMInterfaceConstants.DISPLAY_RUN_TIME_FORMAT.clone();
                try
                {
                    sdf.parse( appData.getValue() );
                    displayRunTime = readStrValue( appData, RCSRMInterfaceConstants.TrialUseFieldAssetType.TITLE_ASSET_VALUE, schedule, displayRunTime );
                }
                catch( Exception e )
                {
                	writeError(schedule, RMWebUtil.getMessage("ScheduleProcessor.57", sdf.toPattern() ) , RMWebUtil.getMessageUS("ScheduleProcessor.57", sdf.toPattern() ) );
                	return 1409;
                }
            }
            else if ( appData.getName().equals("Year") )
            {
                // A non-numeric year fails with 1410; a repeated numeric year becomes a trial use
                // field.
                try
                {
                    year = readIntValue( appData, RCSRMInterfaceConstants.TrialUseFieldAssetType.TITLE_ASSET_VALUE, schedule, year );
                }
                catch( NumberFormatException e )
                {
                	writeError(schedule, RMWebUtil.getMessage("ScheduleProcessor.59")  , RMWebUtil.getMessageUS("ScheduleProcessor.59") );
                	return 1410;
                }
            }
            else if ( appData.getName().equals("Actors") )
            {
                actors = readStrValue( appData, RCSRMInterfaceConstants.TrialUseFieldAssetType.TITLE_ASSET_VALUE, schedule, actors );
            }
            else if ( appData.getName().equals( "Category" ) )
            {
                category = readStrValue( appData, RCSRMInterfaceConstants.TrialUseFieldAssetType.TITLE_ASSET_VALUE, schedule, category );
            }
            else if ( appData.getName().equals( "Billing_ID" ) )
            {
                billingId = readStrValue( appData, RCSRMInterfaceConstants.TrialUseFieldAssetType.TITLE_ASSET_VALUE, schedule, billingId );
            }
            else if ( appData.getName().equals( "Licensing_Window" ) )
            {
                // A null value is refused with 1416 before reading. An empty value passes this
                // check and goes on to the window lookups below.
                if( appData.getValue() == null )
                {
                    writeError(schedule, RMWebUtil.getMessage("ScheduleProcessor.64") , RMWebUtil.getMessageUS("ScheduleProcessor.64") );
                    return 1416;
                }

                licensingWindow = readStrValue( appData, RCSRMInterfaceConstants.TrialUseFieldAssetType.TITLE_ASSET_VALUE, schedule, licensingWindow );

                // check the licensing window start
                try
                {
                	// The window checks use licensingWindow, which after a repeated element still
                	// holds the first value. For mode "RTI & VOD", a start must be found for both
                	// the RTI and the VOD part, each with its own message. Any other mode is
                	// passed to RecordingUtil as it stands. A null start or any exception gives
                	// 1416.
                	Calendar licenseWindowStart = null;
                	if("RTI & VOD".equals(schedule.getMode()))
                	{
                		licenseWindowStart = RecordingUtil.getLicensingWindowStart( licensingWindow, "RTI" );
                		if( licenseWindowStart == null )
                		{
                			writeError(schedule, RMWebUtil.getMessage("ScheduleProcessor.65") , RMWebUtil.getMessageUS("ScheduleProcessor.65") );
                			return 1416;
                		}
                		licenseWindowStart = RecordingUtil.getLicensingWindowStart( licensingWindow, "VOD" );
                		if( licenseWindowStart == null )
                		{
                			writeError(schedule, RMWebUtil.getMessage("ScheduleProcessor.66") , RMWebUtil.getMessageUS("ScheduleProcessor.66") );
                			return 1416;
                		}
                	}
                	else
                	{
                		licenseWindowStart = RecordingUtil.getLicensingWindowStart( licensingWindow, schedule.getMode() );
						if( licenseWindowStart == null )
						{
							writeError(schedule, RMWebUtil.getMessage("ScheduleProcessor.67") , RMWebUtil.getMessageUS("ScheduleProcessor.67") );
							return 1416;
						}
					}
                }
                catch( Exception e )
                {
                	writeError(schedule, RMWebUtil.getMessage("ScheduleProcessor.68") , RMWebUtil.getMessageUS("ScheduleProcessor.68") );
                	return 1416;
                }

                // check the licensing window end
                try
                {
                	// The window end is checked the same way, with separate messages for the RTI
                	// part, the VOD part and other modes.
                	Calendar licenseWindowEnd = null;
                	if("RTI & VOD".equals(schedule.getMode()))
                	{
                		licenseWindowEnd = RecordingUtil.getLicensingWindowEnd( licensingWindow, "RTI" );
                		if( licenseWindowEnd == null )
                		{
                			writeError(schedule, RMWebUtil.getMessage("ScheduleProcessor.69") , RMWebUtil.getMessageUS("ScheduleProcessor.69") );
                			return 1416;
                		}
                		licenseWindowEnd = RecordingUtil.getLicensingWindowEnd( licensingWindow, "VOD" );
                		if( licenseWindowEnd == null )
                		{
                			writeError(schedule, RMWebUtil.getMessage("ScheduleProcessor.70") , RMWebUtil.getMessageUS("ScheduleProcessor.70") );
                			return 1416;
                		}
                	}
                	else
                	{
                		licenseWindowEnd = RecordingUtil.getLicensingWindowEnd( licensingWindow, schedule.getMode() );
						if( licenseWindowEnd == null )
						{
							writeError(schedule, RMWebUtil.getMessage("ScheduleProcessor.71") , RMWebUtil.getMessageUS("ScheduleProcessor.71") );
							return 1416;
						}
					}
                }
                catch( Exception e )
                {
                	writeError(schedule, RMWebUtil.getMessage("ScheduleProcessor.72") , RMWebUtil.getMessageUS("ScheduleProcessor.72") );
                	return 1416;
                }
            }
            else if ( appData.getName().equals("Preview_Period") )
            {
                // A non-numeric Preview_Period raises no error: previewPeriod keeps its value, and
                // a malformed repeat is not recorded.
                try
                {
                    previewPeriod = readIntValue( appData, RCSRMInterfaceConstants.TrialUseFieldAssetType.TITLE_ASSET_VALUE, schedule, previewPeriod );
                }
                catch( NumberFormatException e )
                {
                    // eat it
                }
            }
            else if ( appData.getName().equals("Provider_QA_Contact") )
            {
                providerQAContact = readStrValue( appData, RCSRMInterfaceConstants.TrialUseFieldAssetType.TITLE_ASSET_VALUE, schedule, providerQAContact );
            }
            else if ( appData.getName().equals("Closed_Captioning") )
            {
                closedCaptioning = readStrValue( appData, RCSRMInterfaceConstants.TrialUseFieldAssetType.TITLE_ASSET_VALUE, schedule, closedCaptioning );
            }
            else if ( appData.getName().equals("Program_ID") )
            {
                // Unlike most text fields, an empty or blank Program_ID fails, with 1410.
                if( appData.getValue() == null || appData.getValue().trim().length() == 0 )
                {
                	writeError(schedule, RMWebUtil.getMessage("ScheduleProcessor.77")  , RMWebUtil.getMessageUS("ScheduleProcessor.77") );
                	return 1410;
                }

                programId = readStrValue( appData, RCSRMInterfaceConstants.TrialUseFieldAssetType.TITLE_ASSET_VALUE, schedule, programId );
            }
            else if ( appData.getName().equals("StartOver_Service_Viewing_Window_Start") )
            {
                // A null value fails with 1409. A value that does not parse also fails with 1409,
                // and its message names the provider date format.
                if( appData.getValue() == null )
                {
                	writeError(schedule, RMWebUtil.getMessage("ScheduleProcessor.79")  , RMWebUtil.getMessageUS("ScheduleProcessor.79") );
                    return 1409;
                }
                try
                {
                    viewingWindowStart = readCalendarValue( appData, RCSRMInterfaceConstants.TrialUseFieldAssetType.TITLE_ASSET_VALUE, schedule, viewingWindowStart );
                }
                catch( RMException e )
                {
                	writeError(schedule, RMWebUtil.getMessage("ScheduleProcessor.80", RCSRMInterfaceConstants.PROVIDER_DATE_FORMAT.toPattern() ) , RMWebUtil.getMessageUS("ScheduleProcessor.80", RCSRMInterfaceConstants.PROVIDER_DATE_FORMAT.toPattern() ) );
                    return 1409;
                }
            }
            else if ( appData.getName().equals("StartOver_Service_Viewing_Window_Duration") )
            {
                // Parsed as a calendar like the start; on failure the message names the run-time
                // format.
                if( appData.getValue() == null )
                {
                	writeError(schedule, RMWebUtil.getMessage("ScheduleProcessor.82")  , RMWebUtil.getMessageUS("ScheduleProcessor.82") );
                    return 1409;
                }
                try
                {
                    viewingWindowDuration = readCalendarValue( appData, RCSRMInterfaceConstants.TrialUseFieldAssetType.TITLE_ASSET_VALUE, schedule, viewingWindowDuration );
                }
                catch( RMException e )
                {
                	writeError(schedule, RMWebUtil.getMessage("ScheduleProcessor.83", RCSRMInterfaceConstants.RUN_TIME_FORMAT.toPattern()) , RMWebUtil.getMessageUS("ScheduleProcessor.83", RCSRMInterfaceConstants.RUN_TIME_FORMAT.toPattern()) );
                    return 1409;
                }
            }
            else if ( appData.getName().equals("Program_Name") )
            {
                programName = readStrValue( appData, RCSRMInterfaceConstants.TrialUseFieldAssetType.TITLE_ASSET_VALUE, schedule, programName );
            }
            else if ( appData.getName().equals("Schedule_ID") )
            {
                // A non-numeric ID gives 1414, and so does a parsed 0, e.g. Schedule_ID "0",
                // through the check below.
                try
                {
                    scheduleId = readLongValue( appData, RCSRMInterfaceConstants.TrialUseFieldAssetType.TITLE_ASSET_VALUE, schedule, scheduleId );
                }
                catch( NumberFormatException e )
                {
                	writeError(schedule, RMWebUtil.getMessage("ScheduleProcessor.85")  , RMWebUtil.getMessageUS("ScheduleProcessor.85") );
                	return 1414;
                }

                if( scheduleId == 0L )
                {
                	writeError(schedule, RMWebUtil.getMessage("ScheduleProcessor.86")  , RMWebUtil.getMessageUS("ScheduleProcessor.86") );
                	return 1414;
                }
            }
            else if ( appData.getName().equals("Repeat") )
            {
                repeat = readStrValue( appData, RCSRMInterfaceConstants.TrialUseFieldAssetType.TITLE_ASSET_VALUE, schedule, repeat );
            }
            else if ( appData.getName().equals("Contract_ID") )
            {
                contractId = readStrValue( appData, RCSRMInterfaceConstants.TrialUseFieldAssetType.TITLE_ASSET_VALUE, schedule, contractId );
            }
            else if ( appData.getName().equals("Recording_Regions") )
            {
                recordingRegion = readStrValue( appData, RCSRMInterfaceConstants.TrialUseFieldAssetType.TITLE_ASSET_VALUE, schedule, recordingRegion );
            }
            else if ( appData.getName().equals( "Play_Back_Windows" ) )
            {
                playbackWindows = readStrValue( appData, RCSRMInterfaceConstants.TrialUseFieldAssetType.TITLE_ASSET_VALUE, schedule, playbackWindows );

                // need to verify the playback windows formatting
            	try
                {
                	// RecordingUtil.getPlaybackWindows is called only to see whether it throws;
                	// its result is discarded. "RTI & VOD" is checked for both parts and other
                	// modes as given, and any exception gives 1414.
                	if("RTI & VOD".equals(schedule.getMode()))
                	{
						RecordingUtil.getPlaybackWindows(playbackWindows, "RTI");
						RecordingUtil.getPlaybackWindows(playbackWindows, "VOD");
                	}
                	else
                	{
                		RecordingUtil.getPlaybackWindows(playbackWindows, schedule.getMode());
                	}
                }
                catch( Exception ex )
                {
                	writeError(schedule, RMWebUtil.getMessage("ScheduleProcessor.91")  , RMWebUtil.getMessageUS("ScheduleProcessor.91") );
                	return 1414;
                }
            }
            else if ( appData.getName().equals("Max_Copies") )
            {
                // A non-numeric value fails with 1414; as with the other ints, 0 counts as unset.
                try
                {
                    maxCopies = readIntValue( appData, RCSRMInterfaceConstants.TrialUseFieldAssetType.TITLE_ASSET_VALUE, schedule, maxCopies );
                }
                catch( NumberFormatException e )
                {
                	writeError(schedule, RMWebUtil.getMessage("ScheduleProcessor.93")   , RMWebUtil.getMessageUS("ScheduleProcessor.93")  );
                	return 1414;
                }
            }
            else if ( appData.getName().equals("Delete_Time") )
            {
                // Required later by validate's order checks. A date that does not parse gives
                // 1414, with a message naming the provider date format.
                try
               	{
                    deleteTime = readCalendarValue( appData, RCSRMInterfaceConstants.TrialUseFieldAssetType.TITLE_ASSET_VALUE, schedule, deleteTime );
                }
                catch( RMException e )
                {
                	writeError(schedule, RMWebUtil.getMessage("ScheduleProcessor.95", RCSRMInterfaceConstants.PROVIDER_DATE_FORMAT.toPattern()) , RMWebUtil.getMessageUS("ScheduleProcessor.95", RCSRMInterfaceConstants.PROVIDER_DATE_FORMAT.toPattern()) );
                	return 1414;
                }
            }
            else if ( appData.getName().equals("Ref_Count") )
            {
                // A non-numeric Ref_Count gives 1414.
                try
                {
                    refCount = readIntValue( appData, RCSRMInterfaceConstants.TrialUseFieldAssetType.TITLE_ASSET_VALUE, schedule, refCount );
                }
                catch( NumberFormatException e )
                {
                	writeError(schedule, RMWebUtil.getMessage("ScheduleProcessor.97")   , RMWebUtil.getMessageUS("ScheduleProcessor.97")  );
                	return 1414;
                }
            }
            else if ( appData.getName().equals("Catalog_Entry") )
            {
                catalogEntry = readStrValue( appData, RCSRMInterfaceConstants.TrialUseFieldAssetType.TITLE_ASSET_VALUE, schedule, catalogEntry );
            }
            else if ( appData.getName().equals("Purge_Time") )
            {
                // Optional; when present it must parse, or 1414 is returned. save stores null when
                // it is absent.
                try
                {
                    purgeTime = readCalendarValue( appData, RCSRMInterfaceConstants.TrialUseFieldAssetType.TITLE_ASSET_VALUE, schedule, purgeTime );
                }
                catch( RMException e )
                {
                	writeError(schedule, RMWebUtil.getMessage("ScheduleProcessor.100", RCSRMInterfaceConstants.PROVIDER_DATE_FORMAT.toPattern()) , RMWebUtil.getMessageUS("ScheduleProcessor.100", RCSRMInterfaceConstants.PROVIDER_DATE_FORMAT.toPattern()) );
                	return 1414;
                }
            }
            else if ( appData.getName().equals("Start_Time") || appData.getName().equals("Type") || appData.getName().equals("Channel_ID") || appData.getName().equals("Record_Priority") || appData.getName().equals("End_Time") || appData.getName().equals("Redundancy_Count"))
            {
                // ignore
            }
            else
            {
                // Any name not listed above, including one that differs only in case, becomes a
                // Title trial use field. A null or empty value there fails the request with 1414.
                addTrialUseField(schedule, RCSRMInterfaceConstants.TrialUseFieldAssetType.TITLE_ASSET_VALUE, appData.getName(), appData.getValue());
            }
        }

        return 200;
    }

    /**
     * Validate elements of Movie Asset metadata
     *
     * @param movieAppDatas List of AppData object
     *
     * @return result code
     */
    private int validateMovieElements( List<AppData> movieAppDatas, Schedule schedule ) throws TrialUseFieldException
    {
        // Uses the same App check as the title list, then a shorter dispatch. Type is stored
        // directly, so a repeat replaces it instead of becoming a trial use field. HDContent must
        // pass isValidRecordHDContentValue, or 1410 is returned. The three Content_* names are
        // skipped, and anything else becomes a Movie trial use field.
        for (AppData appData : movieAppDatas )
        {
            if ( !appType.equals( appData.getApp() ) )
            {
                writeError(schedule, RMWebUtil.getMessage("ScheduleProcessor.106", appType, appData.getApp())   , RMWebUtil.getMessageUS("ScheduleProcessor.106", appType, appData.getApp())  );
                return 1403;
            }

            if ( appData.getName().equals( "Type" ) )
            {
                type = appData.getValue();
            }
            else if ( appData.getName().equals( "HDContent" ) )
            {
                String value = appData.getValue();
                if( RCSRMInterfaceConstants.isValidRecordHDContentValue( value ) )
                {
                    hdTv = readStrValue( appData, RCSRMInterfaceConstants.TrialUseFieldAssetType.MOVIE_ASSET_VALUE, schedule, hdTv ) ;
                }
                else
                {
                	writeError(schedule, RMWebUtil.getMessage("ScheduleProcessor.110")   , RMWebUtil.getMessageUS("ScheduleProcessor.110")  );
                	return 1410;
                }
            }
            else if ( appData.getName().equals( "Audio_Type" ) )
            {
                audioType = readStrValue( appData, RCSRMInterfaceConstants.TrialUseFieldAssetType.MOVIE_ASSET_VALUE, schedule, audioType ) ;
            }
            else if ( appData.getName().equals( "Content_Type" ) )
            {
                //skip for now...
            }
            else if ( appData.getName().equals( "Content_FileSize" ) )
            {
                //skip for now...
            }
            else if ( appData.getName().equals( "Content_CheckSum" ) )
            {
                //skip for now...
            }
            else if ( appData.getName().equals( "SCHEDULE_LANGUAGE" ) )
            {
                language = readStrValue( appData, RCSRMInterfaceConstants.TrialUseFieldAssetType.MOVIE_ASSET_VALUE, schedule, language );
            }
            else
            {
                addTrialUseField(schedule, RCSRMInterfaceConstants.TrialUseFieldAssetType.MOVIE_ASSET_VALUE, appData.getName(), appData.getValue());
            }
        }

        // check that RM exists
        RM rm = (RM)HibernateHelper.getInstance().getOne(RM.class, schedule.getRmId());
        // After the elements, the RM named by schedule.getRmId must exist in the database, or 1451
        // is returned. This lookup runs before validate checks that rmId and poolId are positive.
        if( rm == null )
        {
        	writeError(schedule, RMWebUtil.getMessage("ScheduleProcessor.115", Long.valueOf( schedule.getRmId() )   ), RMWebUtil.getMessageUS("ScheduleProcessor.115", Long.valueOf( schedule.getRmId() )  ) );
        	return 1451;
        }

        // check if channelId is not null
        if( schedule.getChannelId() == null )
        {
        	writeError( schedule, RMWebUtil.getMessage("ScheduleProcessor.117", schedule.getChannelId() ), RMWebUtil.getMessageUS("ScheduleProcessor.117", schedule.getChannelId() ) );
        	return 1404;
        }

        if ( recordStart == null || recordEnd == null )
        {
        	writeError(schedule, RMWebUtil.getMessage("ScheduleProcessor.119")   , RMWebUtil.getMessageUS("ScheduleProcessor.119")  );
        	return 1409;
        }

        return 200;
    }

    /**
     * Validate elements of Poster Asset metadata
     *
     * @param posterAppDatas List of AppData object
     *
     * @param schedule current working schedule
     *
     * @return result code
     */
    private int validatePosterElements( List<AppData> posterAppDatas, Schedule schedule ) throws TrialUseFieldException
    {
    	// A null list means the package has no Poster asset, which is allowed.
    	if( posterAppDatas == null )
    		return 200;

    	for (AppData appData : posterAppDatas )
        {
            // The poster must also share appType. Type and the Content_* names are skipped, and
            // other names become Poster trial use fields.
            if ( !appType.equals( appData.getApp() ) )
            {
                writeError(schedule, RMWebUtil.getMessage("ScheduleProcessor.149", appType, appData.getApp()) , RMWebUtil.getMessageUS("ScheduleProcessor.149", appType, appData.getApp()) );
                return 1403;
            }

            if( appData.getName().equals( "Type" ) )
            {
                // Not used
            }
            else if( appData.getName().equals( "Poster_Description" ) )
            {
            	poster_description = readStrValue( appData, RCSRMInterfaceConstants.TrialUseFieldAssetType.POSTER_ASSET_VALUE, schedule, poster_description ) ;
            }
            else if( appData.getName().equals( "Poster_ImageName" ) )
            {
            	poster_imageName = readStrValue( appData, RCSRMInterfaceConstants.TrialUseFieldAssetType.POSTER_ASSET_VALUE, schedule, poster_imageName ) ;
            }
            else if( appData.getName().equals( "Content_Type" ) )
            {
                //skip for now...
            }
            else if( appData.getName().equals( "Content_FileSize" ) )
            {
                //skip for now...
            }
            else if( appData.getName().equals( "Content_CheckSum" ) )
            {
                //skip for now...
            }
            else
            {
                addTrialUseField(schedule, RCSRMInterfaceConstants.TrialUseFieldAssetType.POSTER_ASSET_VALUE, appData.getName(), appData.getValue());
            }
        }

    	return 200;
    }

    private void addTrialUseField(Schedule schedule, int assetType, String name, String value) throws TrialUseFieldException
    {
        // Refuses a name or value that is null, empty or longer than 2000 characters, e.g. a
        // 2001-character value fails while a 2000-character one passes. The asset type only picks
        // the word used in the message. On refusal the message is written, 1414 is kept in
        // trialUseFieldErrorCode, and the exception passes through every validator up to process.
        if( name == null || value == null || name.length() == 0 || value.length() == 0 || name.length() > 2000 || value.length() > 2000 )
        {
        	String assetTypeStr = "";
        	if( assetType == RCSRMInterfaceConstants.TrialUseFieldAssetType.PACKAGE_ASSET_VALUE.intValue() ) assetTypeStr = "Package";
        	else if( assetType == RCSRMInterfaceConstants.TrialUseFieldAssetType.TITLE_ASSET_VALUE.intValue() ) assetTypeStr = "Title";
        	else if( assetType == RCSRMInterfaceConstants.TrialUseFieldAssetType.MOVIE_ASSET_VALUE.intValue() ) assetTypeStr = "Movie";
        	else if( assetType == RCSRMInterfaceConstants.TrialUseFieldAssetType.POSTER_ASSET_VALUE.intValue() ) assetTypeStr = "Poster";
        	else assetTypeStr = "Unidentified";

        	writeError(schedule, RMWebUtil.getMessage("ScheduleProcessor.125", name, assetTypeStr) , RMWebUtil.getMessageUS("ScheduleProcessor.125", name, assetTypeStr) );
        	trialUseFieldErrorCode = 1414;
        	throw new TrialUseFieldException();
        }
        // Accepted fields only collect in the set. save later hands the set to a new recording or
        // merges it into the stored one.
        trialUseFields.add(new TrialUseField( assetType, name, value ));
    }

    private int save( Schedule schedule )
    {
        Session session = null;
        Map<String, Object> args = null;
        Recording recording = null;
        Channel channel = null;
        String rec_mode;

        // The session is used to load and refresh the stored recording. Every exception in the try
        // below is caught at the end, logged and reported with 1500.
        session = HibernateHelper.getInstance().getSession();
        try
        {
            // checkRM is not declared in this class. Any non-zero result ends the save with 777,
            // and no message is written here.
            int rc = checkRM( schedule );

            // verify rc.systemId is assigned to schedule.rmId
            if ( rc != 0 )
            {
                return 777;
            }

            // check if channel record exists
            args = new HashMap<String, Object>();
            // The channel must be configured for this pool and RM; it is looked up through the
            // ChannelConfig query with the channel, pool and RM IDs.
            args.put("id", schedule.getChannelId() );
            args.put("poolId", schedule.getPoolId() );
            args.put("rmId", schedule.getRmId() );

            channel = (Channel)HibernateHelper.getInstance().getUniqueResult("ChannelConfig", args );
            // A missing channel fails with 1404 only when a channel ID was given; validate already
            // requires one.
            if ( channel == null )
            {
                if( schedule.getChannelId() != null )
                {
                	writeError(schedule, RMWebUtil.getMessage("ScheduleProcessor.132", schedule.getChannelId() )  , RMWebUtil.getMessageUS("ScheduleProcessor.132", schedule.getChannelId() )  );
                	return 1404;
                }
            }

            // is recordEnd behind "lockoutTime"?
            if ( recordEnd.before( lockoutTime ) )
            {
            	// Any recording that ends before lockoutTime is refused with 1412, for new and
            	// existing recordings alike, before the stored row is read.
            	writeError(schedule, RMWebUtil.getMessage("ScheduleProcessor.134"), RMWebUtil.getMessageUS("ScheduleProcessor.134") );
                return 1412;
            }

            // does the entity exist in the DB?
            RecordingId ri = new RecordingId( schedule.getRmId(), schedule.getPoolId(), schedule.getAssetId() );
            // The key is (rmId, poolId, assetId). A second schedule with the same asset ID in the
            // same RM and pool therefore updates the stored recording instead of creating a new
            // one.
            recording = (Recording)session.get(Recording.class, ri );

            if ( recording != null )
            {
            	try
            	{
            		// refresh reloads the row from the database over anything the session already
            		// held. A HibernateException here is ignored, and the loaded object is used as
            		// it is.
            		session.refresh( recording );
            	}
            	catch( HibernateException e )  // the object may no longer exist in the db
            	{
            		// eat this
            	}
            }

            // rec_mode starts as the requested mode and may be forced to VOD below; the final
            // value is the mode that gets stored.
            rec_mode = schedule.getMode();

            // Use RecordingUtil to get matching playback windows, license windows
            // for vod only
            if( "L2V".equalsIgnoreCase(rmType) ||
            		"CMI".equalsIgnoreCase(rmType))
            {
            	// For an L2V or CMI RM, the playback and licensing windows are rewritten for VOD
            	// and the mode becomes VOD. For "RTI & VOD" the VOD part is taken; for other modes
            	// the windows are converted from that mode. Example: mode RTI on a CMI RM is
            	// stored as VOD, and the message after update tells the client the mode changed.
            	if("RTI & VOD".equals(rec_mode))
            	{
            		playbackWindows = RecordingUtil.updatePlaybackWindows( playbackWindows, "VOD", "VOD");
                	licensingWindow = RecordingUtil.updateLicensingWindow( licensingWindow, "VOD", "VOD");
            	}
            	else
            	{
            		playbackWindows = RecordingUtil.updatePlaybackWindows( playbackWindows, rec_mode, "VOD" );
                	licensingWindow = RecordingUtil.updateLicensingWindow( licensingWindow, rec_mode, "VOD" );
            	}
            	rec_mode = "VOD";
            }

            // An existing recording is refused in this order: status 300 (1452), status 201
            // (1411), a command at or above Locked (1415, with its own message for 700), a command
            // at or below Failed (1412), then a start or end change that falls before lockoutTime
            // (1412).
            if ( recording != null )
            {
                // the recording is being deleted
                if ( recording.getStatus() == 300 )
                {
                	writeError(schedule, RMWebUtil.getMessage("ScheduleProcessor.135")  , RMWebUtil.getMessageUS("ScheduleProcessor.135") );
                	return 1452;
                }

               if ( recording.getStatus() == 201 )
                {
                	writeError(schedule, RMWebUtil.getMessage("ScheduleProcessor.136")  , RMWebUtil.getMessageUS("ScheduleProcessor.136") );
                	return 1411;
                }

                // The request has been locked
                if ( recording.getCommand() >= RecordingRequestCommand.Locked.intValue() )
                {
                    if ( recording.getCommand() == 700 )
                    {
                    	writeError(schedule, RMWebUtil.getMessage("ScheduleProcessor.137")  , RMWebUtil.getMessageUS("ScheduleProcessor.137") );
                    }
                    else
                    {
                    	writeError(schedule, RMWebUtil.getMessage("ScheduleProcessor.138")  , RMWebUtil.getMessageUS("ScheduleProcessor.138") );
                    }
                    return 1415;
                }

                // a failed request cannot be changed
                if( recording.getCommand() <= RecordingRequestCommand.Failed.intValue() )
                {
                	writeError(schedule, RMWebUtil.getMessage("ScheduleProcessor.139")  , RMWebUtil.getMessageUS("ScheduleProcessor.139") );
                	return 1412;
                }

                // allow sub second variations
                if( recording.getRecordStartTime() != null )
                {
                    // Times are compared in whole seconds, so 1000400 ms and 1000900 ms both give
                    // 1000 and count as equal. A real change is refused only when the stored start
                    // is already before lockoutTime; a stored start after it may still move.
                    if ( (recordStart.getTimeInMillis()/1000 != recording.getRecordStartTime().getTimeInMillis()/1000) &&
                          recording.getRecordStartTime().before( lockoutTime ) )
                    {
                    	writeError(schedule, RMWebUtil.getMessage("ScheduleProcessor.140")  , RMWebUtil.getMessageUS("ScheduleProcessor.140") );
                    	return 1412;
                    }
                }

                // allow sub second variations
                if( recording.getRecordEndTime() != null )
                {
                    // The end time follows the same rule, checked against the stored end.
                    if ( (recordEnd.getTimeInMillis()/1000 != recording.getRecordEndTime().getTimeInMillis()/1000) &&
                          recording.getRecordEndTime().before( lockoutTime ) )
                    {
                    	writeError(schedule, RMWebUtil.getMessage("ScheduleProcessor.141")  , RMWebUtil.getMessageUS("ScheduleProcessor.141") );
                    	return 1412;
                    }
                }

                // Request values overwrite the stored ones, empty and null included, so an element
                // left out of this request clears what an earlier request set. versionMajor and
                // versionMinor are not copied on this path.
                recording.setTitleAssetId(title_assetId);
                recording.setMovieAssetId(movie_assetId);
                recording.setPosterAssetId(poster_assetId);
                recording.setRunTime(runTime);
                recording.setRating(rating);
                recording.setType(type);
                recording.setRecordHDContent(hdTv);
                recording.setCategory(category);
                recording.setActor(actors);
                recording.setYear(year);
                recording.setEpisodeTitle(episodeName);
                recording.setEpisodeNumber(episodeNumber);
                recording.setTitle(title);
                recording.setTitleBrief(titleBrief);
                // The time zone comes from the stored start time, which is read here before the
                // new recordStart replaces it below, or from recordStart when none is stored.
                recording.setUpdateDate(Calendar.getInstance( ( recording.getRecordStartTime() != null ? recording.getRecordStartTime() : recordStart ).getTimeZone() ));

                // Don't change Schedule to Extend
                if( recording.getCommand() != RecordingRequestCommand.Schedule.intValue() )
                {
                	// Any command other than Schedule is turned into Extend. The command field,
                	// which this class does not declare, is set to match, and extendStopApplied is
                	// stored as true. A recording still at Schedule keeps that command.
                	recording.setCommand( RecordingRequestCommand.Extend.intValue() );
                	command = RecordingRequestCommand.Extend.intValue();
                	extendStopApplied = true;
                	recording.setExtendStopApplied( extendStopApplied );
                }

                recording.setSummaryShort(summaryShort);
                recording.setSummaryMedium(summaryMedium);
                recording.setSummaryLong(summaryLong);
                recording.setAdvisories(advisories);
                recording.setDisplayRunTime(displayRunTime);
                recording.setBillingId(billingId);
                recording.setLicensingWindow(licensingWindow);
                recording.setRecordEndTime(recordEnd);
                recording.setRecordStartTime(recordStart);
                recording.setSeriesId(seriesId);
                recording.setLanguage(language);
                recording.setAudioType(audioType);
                recording.setPreviewPeriod(previewPeriod);
                recording.setClosedCaptioning(closedCaptioning);
                recording.setProviderQAContact(providerQAContact);
                recording.setRecordPriority(recordPriority);

                // Absent viewing window values are stored as null, clearing any earlier ones;
                // deleteTime and purgeTime below follow the same rule.
                if( viewingWindowStart != null )
                {
                    recording.setViewingWindowStart(viewingWindowStart);
                }
                else
                {
                    recording.setViewingWindowStart(null);
                }

                if( viewingWindowDuration != null )
                {
                    recording.setViewingWindowDuration(viewingWindowDuration);
                }
                else
                {
                    recording.setViewingWindowDuration(null);
                }

                recording.setProvider(provider);
                recording.setContentUrl(contentUrl);
                recording.setProviderId(providerId);
                recording.setScheduleId(scheduleId);
                recording.setRedundancyCount(redundancyCount);
                recording.setRedundancyFailures(redundancyFailures);
                recording.setRedundancySuccess(redundancySuccess);
                // The channel ID comes from the schedule, and the mode comes from rec_mode, which
                // may have been forced to VOD above.
                recording.setChannelId(schedule.getChannelId());
                recording.setMode(rec_mode);
                recording.setProgramName(programName);
                recording.setRepeat(repeat);
                recording.setContractID(contractId);
                recording.setRecordingRegion(recordingRegion);
                recording.setPlaybackWindows(playbackWindows);
                recording.setMaxCopies(maxCopies);

                if( deleteTime != null )
                {
                    recording.setDeleteTime(deleteTime);
                }
                else
                {
                    recording.setDeleteTime(null);
                }

                recording.setRefCount(refCount);
                recording.setCatalogEntry(catalogEntry);

                if( purgeTime != null )
                {
                    recording.setPurgeTime(purgeTime);
                }
                else
                {
                    recording.setPurgeTime(null);
                }

                recording.setProductType(productType);
                recording.setAppType(appType);
                recording.setPosterDescription( poster_description );
                recording.setPosterImageName( poster_imageName );

                // unprocessed and unrecognized appData elements are merged into the stored trial use fields
                mergeTrialUseFields(recording, trialUseFields);
            }
            else
            {
                // A new recording must also start at or after lockoutTime. This error is appended
                // to the schedule and logged directly instead of going through writeError, and the
                // result is 1412.
                if ( recordStart.before( lockoutTime ) )
                {
                	schedule.appendErrorDescription(RMWebUtil.getMessage("ScheduleProcessor.142"));
                	logger.error( RMWebUtil.getMessageUS("ScheduleProcessor.143"));
                    return 1412;
                }

                // A new recording starts with command Schedule and status 200 and takes three
                // current-time calendars in the start time's zone. It receives trialUseFields
                // itself as its set, so no merge is needed.
                recording = new Recording( ri, rec_mode, schedule.getChannelId(), hdTv, recordStart, recordEnd, recordPriority, redundancyCount, redundancyFailures, redundancySuccess, providerId, scheduleId,
                                           runTime, rating, type, category, actors, year, episodeName, episodeNumber, title, titleBrief, summaryShort, summaryMedium,
                                           summaryLong, advisories, displayRunTime, billingId, licensingWindow, seriesId,
                                           language, audioType, versionMajor, versionMinor, previewPeriod, closedCaptioning,
                                           providerQAContact, viewingWindowStart, viewingWindowDuration, title_assetId, movie_assetId, poster_assetId, provider, contentUrl,
                                           RecordingRequestCommand.Schedule.intValue(), 200, extendStopApplied, Calendar.getInstance( recordStart.getTimeZone() ), Calendar.getInstance( recordStart.getTimeZone() ), Calendar.getInstance( recordStart.getTimeZone() ),
                                           0.0, 0L, null, 0, 0, programName, repeat, contractId, recordingRegion, playbackWindows,
                                           maxCopies, deleteTime, refCount, catalogEntry, purgeTime, productType, appType, poster_description, poster_imageName, trialUseFields );

            }

            // Both paths point every trial use field back at the recording before update, so new
            // and merged fields alike carry the link.
            setRecordingInTrialUseFields(recording);

            // update is not declared in this class; it is handed the new or changed recording.
            update(recording);

            // The mode was changed.  Tell user.
            if( !rec_mode.equalsIgnoreCase(schedule.getMode()) )
            {
            	// The client is told when rec_mode differs from the requested mode, compared
            	// ignoring case. The result is still 200.
            	writeError(schedule, RMWebUtil.getMessage("ScheduleProcessor.144", rmType, schedule.getMode(), rec_mode)  , RMWebUtil.getMessageUS("ScheduleProcessor.144", rmType, schedule.getMode(), rec_mode)  );
            }
        }

        catch (Exception e)
        {
            // Any exception from the lookups, RecordingUtil or update is logged with its stack
            // trace, and its message is appended to the error text.
            logger.error( RMWebUtil.getMessageUS("ScheduleProcessor.147"), e );

            writeError(schedule, RMWebUtil.getMessage("ScheduleProcessor.147") + e.getMessage(), RMWebUtil.getMessageUS("ScheduleProcessor.147") + e.getMessage() );
            return 1500;
        }

        return 200;
    }

    /**
     * Set to 1414 by addTrialUseField just before it throws, and returned by process; it stays 0
     * until then.
     */
    private int trialUseFieldErrorCode = 0;
    /**
     * A checked exception that carries no data of its own. Only the no-argument constructor is
     * used in this class; the result code travels in trialUseFieldErrorCode.
     */
    private class TrialUseFieldException extends Exception
    {
		public TrialUseFieldException() {
			super();
		}

		public TrialUseFieldException(String message, Throwable cause) {
			super(message, cause);
		}

		public TrialUseFieldException(String message) {
			super(message);
		}

		public TrialUseFieldException(Throwable cause) {
			super(cause);
		}
    }

    private void mergeTrialUseFields(Recording recFromDb, Set<TrialUseField> fromRequest)
    {
    	// Reconciles the stored fields with the request by asset type and name. Matching stored
    	// fields take the request value, stored fields absent from the request are removed and
    	// unlinked, and leftover request fields are added. Example: stored {Title A=1, Title B=2}
    	// with request {Title A=9, Movie C=3} gives {Title A=9, Movie C=3}. Matched entries are
    	// removed from the request set, so the caller's set is changed.
    	Set<TrialUseField> fromDb = recFromDb.getTrialUseFields();
    	Set<TrialUseField> unwantedTUFs = new HashSet<TrialUseField>();

    	//the case when db recording has no tuf's at all
    	if(fromDb == null || fromDb.isEmpty() )
    	{
    		// With nothing stored, every request field is added.
    		fromDb.addAll(fromRequest);
    		return;
    	}

    	//the case when request has no tuf's at all
    	if(fromRequest == null || fromRequest.isEmpty() )
    	{
    		// With nothing in the request, all stored fields are dropped from the set.
    		fromDb.clear();
    		return;
    	}

    	// if needed updates fromDb, Fills unwantedTUFs
    	boolean found;
		for(TrialUseField tufDb : fromDb)
    	{
			found = false;
			// Each removal from fromRequest is followed at once by break, so the inner iterator is
			// never advanced after the set changes.
			for(TrialUseField tufReq : fromRequest)
	    	{
				if( tufReq.getAssetType() == tufDb.getAssetType() &&
	    			tufReq.getName().equals( tufDb.getName() )  	   )
				{
					found = true;
					tufDb.setValue( tufReq.getValue() );
					//request TUF processed, remove
					fromRequest.remove(tufReq);
					break;
				}
	    	}

			if(!found)
			{
	    		// Stored fields are only collected here, because removing from fromDb while
	    		// iterating over it would make the outer loop fail with
	    		// ConcurrentModificationException.
	    		unwantedTUFs.add(tufDb);
	    	}
    	}

		// if needed deletes from fromDb
		for(TrialUseField tufTrash: unwantedTUFs)
    	{
			fromDb.remove(tufTrash);
			// Clearing the back link detaches the removed field from the recording.
			tufTrash.setRecording( null );
    	}

		// set the rest fromRequest in fromDb
    	fromDb.addAll(fromRequest);

    	return;
    }

    private void setRecordingInTrialUseFields( Recording recording )
    {
    	// Sets the back link on every field in the recording's set; save calls this for both new
    	// and updated recordings right before update.
    	Set<TrialUseField> fromDb = recording.getTrialUseFields();
    	for(TrialUseField tufDb : fromDb)
    	{
    		tufDb.setRecording( recording );
    	}

    }
}
