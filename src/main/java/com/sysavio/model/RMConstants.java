/*
 * Holds fixed string keys and defaults shared by the model classes, and nothing is computed. The
 * groups are record-operation names, a schedule reader interval with its configuration key, a
 * fixed locale, and attribute names for values kept in the application context.
 */
package com.sysavio.model;

/**
 * Constants used by the RM Model classes.
 * 
 */

public final class RMConstants {
    /**
     * Each value is matched as exact text wherever it is looked up. Renaming a constant leaves
     * lookups unaffected, but changing its string changes what is matched.
     */
    public static final String RM_CONFIG = "RMConfig";
    public static final String POOL_CONFIG = "PoolConfig";
    public static final String POOL_CONFIG_DELETE_BY_RM = "PoolConfigDeleteByRM";
    public static final String RTC_CONFIG = "RTCConfig";
    public static final String RTC_CONFIG_DELETE_BY_RM = "RTCConfigDeleteByRM";
    public static final String ADI_XML_SITE_CONFIG_DELETE_BY_RM = "AdiXmlSiteConfigDeleteByRM";
    public static final String RTC_CONFIG_DELETE_BY_POOL = "RTCConfigDeleteByPool";
    public static final String CHANNEL_CONFIG = "ChannelConfig";
    public static final String RTC_RECORDINGS_DELETE_BY_RTC_ID = "RTCRecordingDeleteByRTCId";
    public static final String RTI_PROVISION_DELETE_BY_RM_POOL = "RTIProvisionDeleteByRMPool";
    public static final String RTI_PROVISION_DELETE_BY_RM = "RTIProvisionDeleteByRM";
    public static final String RTC_RECORDINGS_DELETE_BY_RM_POOL = "RTCRecordingDeleteByRMPool";
    public static final String RTC_RECORDINGS_DELETE_BY_RM_ID = "RTCRecordingDeleteByRMId";
    public static final String TRIALUSEFIELDS_DELETE_BY_RM_POOL = "TrialUseFieldsDeleteByRMPool";
    public static final String TRIALUSEFIELDS_DELETE_BY_RM = "TrialUseFieldsDeleteByRM";
    public static final String RECORDINGS_DELETE_BY_RM_POOL = "RecordingDeleteByRMPool";
    public static final String RECORDINGS_DELETE_BY_RM = "RecordingDeleteByRM";
    public static final String CHANNEL_CONFIG_DELETE_BY_RM = "ChannelConfigDeleteByRM";
    public static final String CHANNEL_CONFIG_DELETE_BY_POOL = "ChannelConfigDeleteByPool";

    // Schedule reader interval: default value and configuration key
    public static final int DEFAULT_SCHEDULE_READER_INTERVAL = 30;
    /**
     * The default is an int and the key names a configuration entry; the unit of 30 is not fixed
     * by this class.
     */
    public static final String KEY_SCHEDULE_READER_INTERVAL = "schedule.reader.interval";


    // Locale Setting
    public static final String LOCALE_LANGUAGE = "en";
    /**
     * Language and country codes in the two-part form java.util.Locale accepts, giving en_US.
     */
    public static final String LOCALE_COUNTRY = "US";

   
    // RM Parameters in Application Context
    public static final String RM_ID_IN_APP_CONTEXT = "RM_ID";
    public static final String RM_WEB_IP_ADDRESS_IN_APP_CONTEXT = "RM_WEB_IP_ADDRESS";
    public static final String RM_WEB_PORT_IN_APP_CONTEXT = "RM_WEB_PORT";
    /**
     * The stored key text is spelled differently from the constant name, so code reading this
     * attribute must use the constant rather than retype the key.
     */
    public static final String RM_MAINTENANCE_WINDOW_START_IN_APP_CONTEXT = "RM_MAINTENANTC_WINDOW_START";
    public static final String RM_MAINTENANCE_WINDOW_DURATION_IN_APP_CONTEXT = "RM_MAINTENANTC_WINDOW_DURATION";
}
