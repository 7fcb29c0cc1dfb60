/*
 * Lazily built singleton that holds one Properties map of system settings. The constructor loads
 * RMWebConfig.properties from the classpath, decodes the keystore password, then overlays every
 * KEY/VALUE row of the SYSTEM_SETTING table read through the Hibernate session's JDBC connection.
 * As a result, database values replace file values with the same key. File errors are logged and
 * leave the map partly filled, while database errors propagate out of construction.
 * rebuildInstance swaps in a freshly loaded instance, and the getters always read the current one.
 */
package com.sysavio.util;

import com.ericsson.resource.security.SecurityAgent;
import com.sysavio.model.HibernateSessionFactory;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;
import org.hibernate.jdbc.Work;

public class SystemConfig {
	
	/**
	 * These constants are key names looked up in the merged map, not the values themselves.
	 */
	public static final String PRODUCT = "product"; //The name of the product
	public static final String PROVIDER_ID = "providerId";
	public static final String PROVIDER = "provider";
	public static final String PROVIDER_DATE_FORMAT = "providerDateFormat";
	public static final String META_DATA_VERSION = "CableLabsVersion"; //The CL metadata version number
	
	public static final String CONTENT_STORE_NAME = "CONTENT_STORE_NAME";
	public static final String ORB_CLIENT_CREATION_RETRY_COUNT = "ORB_CLIENT_CREATION_RETRY_COUNT";
	public static final String EXTENDED_CONTENT_NOTIFY_CHANNEL_NAME = "EXTENDED_CONTENT_NOTIFY_CHANNEL_NAME";
	public static final String EXTENDED_CONTENT_STORE_FACTORY_NAMING_CONTEXT = "EXTENDED_CONTENT_STORE_FACTORY_NAMING_CONTEXT";
	public static final String CORE_THREAD_POOL_SIZE = "EventHandler.coreThreadPoolSize";
	public static final String MAX_THREAD_POOL_SIZE = "EventHandler.processorMaxThreadPoolSize";
	public static final String KEEP_ALIVE_TIME = "EventHandler.idleProcessorThreadKeepAliveTime";
	public static final String EVENT_WORKER_QUEUE_SIZE = "EventHandler.recReqWorkerQueueSize";
	public static final String DBVERSION = "DBVERSION"; //The name of the version of db
	/**
	 * Fallback numbers paired with the EventHandler keys above, for use with getInteger.
	 */
	public static final int DEFAULT_CORE_THREAD_POOL_SIZE = 50;
	public static final int DEFAULT_MAX_THREAD_POOL_SIZE = 250;
	public static final int DEFAULT_KEEP_ALIVE_TIME = 200;
	public static final int DEFAULT_EVENT_WORKER_QUEUE_SIZE = 999999;
	public static final String L2V_WEB_SERVICE_URL = "L2V_WS_URL";
	public static final String CMI_WEB_SERVICE_URL = "CMI_REQUEST_SUFFIX";
	public static final String KEYSTORE_PATH = "KEYSTORE_PATH";
	public static final String KEYSTORE_PASS = "KEYSTORE_PASS";	
	

	private final static Log logger = LogFactory.getLog(SystemConfig.class);
	
	private static SystemConfig instance = null;
	
	/**
	 * The only mutable state: it is filled during construction and only read after that.
	 */
	private Properties sysConfigs = new Properties();
	
	private SystemConfig() {
		InputStream is = null;
		try{			
			is = this.getClass().getClassLoader().getResourceAsStream("RMWebConfig.properties");				
			Properties props = new Properties();
			// A missing resource leaves the stream null, so load throws and the generic catch logs
			// it. The database step still runs.
			props.load(is);			
			sysConfigs.putAll(props);
			// Decoding runs after the file load and before the database overlay, so only a
			// password from the file is decoded. A KEYSTORE_PASS row in SYSTEM_SETTING replaces it
			// as stored.
			decryptProperties();
		} 
		catch(IOException e){
			logger.fatal("Can not populate global settings from properties file!", e);
		}
		catch(Exception e){
			logger.fatal("Can not populate global settings from properties file!", e);
		}
		finally{
			if(is != null){
				try{
					is.close();
				}
				catch(IOException e){
					logger.fatal("Can not close InputStream from properties file!", e);
				}
			}
		}
		//Update config settings from the DB
		//outside of the try...catch as a caller has to know if something went wrong
    	Session session = HibernateSessionFactory.getSession();
		// doWork lends the session's JDBC connection. A failure in updateSystemConfig propagates
		// out of the constructor, so getInstance throws and leaves instance null until a later
		// call succeeds.
		session.doWork(new Work() {		
			@Override
			public void execute(Connection conn) throws SQLException {
				updateSystemConfig(conn);	
			}
		});
	}
	
    /**
     * Later rows overwrite earlier ones and any file value. Properties rejects null, so a row with
     * a null KEY or VALUE throws NullPointerException.
     */
    private void updateSystemConfig(Connection conn) throws SQLException {		
		PreparedStatement systemSettingPstmt = null;
		ResultSet rs = null;
		try {
		    systemSettingPstmt = conn.prepareStatement("SELECT KEY, VALUE FROM SYSTEM_SETTING");
		    rs = systemSettingPstmt.executeQuery();
		    while (rs.next()) {
		    	sysConfigs.put(rs.getString("KEY"), rs.getString("VALUE"));
		    }
		} catch (SQLException sqlEx) {
		      logger.fatal("Error while retrieving system config", sqlEx);
		      throw sqlEx;		      
		} finally {
		    // Only the result set and statement are closed here, because the connection belongs to
		    // the Hibernate session.
		    DBUtils.close(rs, systemSettingPstmt);
		}
		return;			
	}
    
    private void decryptProperties() throws Exception {
    	// the only property that has to be decrypted is the keystore password
    	String keystorePass = sysConfigs.getProperty(KEYSTORE_PASS);
    	if (StringUtils.isNotBlank(keystorePass)) {
    		sysConfigs.put(KEYSTORE_PASS, new String(SecurityAgent.decode(keystorePass)));
    	}
    }
	
	/**
	 * synchronized ensures that concurrent first calls build only one instance.
	 */
	public synchronized static SystemConfig getInstance(){
		if (instance == null){
			instance = new SystemConfig();
		}
		return instance;
    }
    //rebuild the instance from the properties file and the DB
	public synchronized static void rebuildInstance() {
		        // The new instance is fully built before the swap, and if construction throws, the
		        // previous instance stays in place.
		        instance = new SystemConfig();        
    }
	
    /**
     * Blocks cloning so that no second copy of the settings map can appear.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException("Singleton object");  
    }

    /**
     * Reads from the static instance rather than this, so a held reference still sees the current
     * settings after rebuildInstance.
     */
    public String getProperty(String key, String defaultValue){	
    	return instance.sysConfigs.getProperty(key, defaultValue);
    }

    public String getProperty(String key){
    	return instance.sysConfigs.getProperty(key);
    }

	/**
	 * Absent or non-numeric values fall back to the default. For example, "abc" under
	 * CORE_THREAD_POOL_SIZE with a default of 50 returns 50.
	 */
	public int getInteger(String key, int defaultValue) {
		int value = defaultValue;

		String keyValue = getProperty(key);
		if (keyValue != null) {
			try {
				value = Integer.parseInt(keyValue);
			} catch (NumberFormatException nfe) {
			}
		}
		return value;
	}
}
