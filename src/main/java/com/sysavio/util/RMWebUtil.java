/*
 * Static helpers backed by resource bundles loaded once, when the class is initialised: localized
 * messages from RMWebMessages for the default locale and for US English, configuration values from
 * RMWebConfig, and a date-time pattern taken from that configuration. Message lookups fall back to
 * the key itself and can be formatted with MessageFormat arguments. The time helpers rebuild a
 * zoned Calendar from a timestamp plus text ending in a zone id, and format dates in a chosen
 * zone.
 */
package com.sysavio.util;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TimeZone;

import javax.servlet.ServletContext;

public class RMWebUtil {
    
    private static ResourceBundle messageBundle = ResourceBundle.getBundle("RMWebMessages",   
            Locale.getDefault());  
    
    private static ResourceBundle messageBundleUS = ResourceBundle.getBundle("RMWebMessages",   
            new Locale("en","US"));  
    
	private static ResourceBundle configBundle = ResourceBundle.getBundle("RMWebConfig");  
	
	/**
	 * This field must stay below configBundle, because static fields initialise in textual order.
	 * A missing key makes class initialisation fail.
	 */
	private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat(RMWebUtil.getConfigProperty("global.dateTimeFormat"));
	
    /**
     * Throws MissingResourceException when the key is absent, so use the two-argument form when a
     * default is wanted.
     */
    public static String getConfigProperty(String key) {  
        return configBundle.getString(key);
    }
    
    public static String getConfigProperty(String key, String defaultValue) {  
        String value = configBundle.containsKey(key) ? configBundle.getString(key) : null;
        if (value == null)
        	return defaultValue;
        return value;
    }
    
    public static String getMessage(String key) {
    	if (messageBundle.containsKey(key)){
            return messageBundle.getString(key);
    	}
    	else{
    		return key;
    	}
    }
    
    /**
     * A missing key is used as the pattern itself, so the arguments are substituted into the key
     * text.
     */
    public static String getMessage(String key, Object... arguments) {
    	String msg = getMessage(key);
    	return MessageFormat.format(msg, arguments);
    }
    
    public static String getMessageUS(String key) {
    	if (messageBundleUS.containsKey(key)){
            return messageBundleUS.getString(key);
    	}
    	else{
    		return key;
    	}
    }
    
    public static String getMessageUS(String key, Object... arguments) {
    	String msg = getMessageUS(key);
    	return MessageFormat.format(msg, arguments);
    }

    /**
     * The zone id is taken as the last space-separated token. For example, text ending in "
     * Europe/Paris" yields a calendar in that zone at the timestamp's instant. A null on either
     * input yields null.
     */
    public static Calendar getCalendarWithTimezone(Timestamp timestamp, String dateTimeWithTimeZone) {
    	if (timestamp != null && dateTimeWithTimeZone != null){
    		    		
    		String[] valueParts = dateTimeWithTimeZone.split(" ");
    		String timezoneId = valueParts[valueParts.length-1];
	        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(timezoneId));
	        cal.setTimeInMillis(timestamp.getTime());
	        return cal;
    	}
        return null;
    }
    
    /**
     * Clones the shared formatter because SimpleDateFormat is not thread-safe and setTimeZone
     * would otherwise change it for every caller. A null zone means UTC.
     */
    public static String convertTimeZone(Date sourceDateTime, String destTZ) {
    	SimpleDateFormat sdf =  (SimpleDateFormat)dateTimeFormat.clone();
    	if (destTZ != null){
        	sdf.setTimeZone(TimeZone.getTimeZone(destTZ));
    	}
    	else{
    		sdf.setTimeZone(getUTCTimeZone());
    	}
    	return sdf.format(sourceDateTime);
    }
    
    public static TimeZone getUTCTimeZone(){
    	return TimeZone.getTimeZone("UTC");
    }
        
    /**
     * A missing or unparsable value yields defaultValue.
     */
    public int getInteger(String key, int defaultValue){
    	int value = defaultValue;

    	String keyValue = getConfigProperty(key, null);
    	if (keyValue != null){
    		try{
    			value = Integer.parseInt(keyValue);
    		}
    		catch(NumberFormatException nfe){    			
    		}
    	}
		return value;    	    		
    }
    
    /**
     * Returns the resource manager ID stored in the servlet context, or -1 if absent or invalid
     */
    public static long getRMID(ServletContext ctx){
    	// RM_ID may be stored as any object, but its toString must parse as a long. Otherwise the
    	// exception is swallowed and -1 is kept.
    	long rmID = -1;

    	// Get context 
    	ctx.getContextPath();

    	try{
    		if(ctx.getAttribute("RM_ID")!=null){
    			rmID=Long.parseLong(ctx.getAttribute("RM_ID").toString());
    		}
    	}
    	catch(Exception e){
    		rmID=-1;
    	}

    	return rmID;
    }


}
