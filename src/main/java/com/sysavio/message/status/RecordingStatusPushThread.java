package com.sysavio.message.status;

import com.sysavio.model.HibernateSessionFactory;
import com.sysavio.tstv.rcsrminterface.message.recordingrequest.helper.RecordingRequestHelper;
import com.sysavio.tstv.rcsrminterface.model.RM;
import com.sysavio.tstv.rcsrminterface.model.Status;
import com.sysavio.tstv.rcsrminterface.model.StatusRequest;
import com.sysavio.tstv.rcsrminterface.model.util.CalendarUtil;
import com.sysavio.tstv.rcsrminterface.model.util.TSTVSSLSocketFactory;
import com.sysavio.util.DBUtils;
import com.sysavio.util.HibernateHelper;
import com.sysavio.util.RMWebUtil;
import com.sysavio.util.SystemConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.jdbc.Work;

/**
 * This class is used to send back the status of a recording to RCS.
 * It is used to send back the newly updated statuses since the last message sent to RCS
 *
 */
public class RecordingStatusPushThread implements Runnable {
	private static final int DEFAULT_REC_STATUS_PUSH_BATCHSIZE = 100;
	private String rcsUrl = null;	
	private int pushInterval = -1;
	private int pushBatchSize = DEFAULT_REC_STATUS_PUSH_BATCHSIZE;
	private String ipAddress = null;
	private int port = -1;
	private volatile boolean running = false;
	/**
	 * lastId is the highest Recording_Logs id already pushed. Each push reloads it from the DB
	 * when a higher stored value exists.
	 */
	private long lastId = 0;
	/**
	 * This holds the status values sent for rows whose id equals lastId, keyed by
	 * getRecordingStatusKey. It exists only between a successful init and stopRunning.
	 */
	private HashMap<String, Integer> lastRecords =null;
	private Log logger = LogFactory.getLog(RecordingStatusPushThread.class);


	public RecordingStatusPushThread(int recordingStatusPushInterval,
			String ipAddress, int port, int recStatusPushBatchSize) {
		this.pushInterval = recordingStatusPushInterval;
		this.pushBatchSize = recStatusPushBatchSize;
		// A non-positive batch size, including the listener's -1, falls back to 100.
		if (this.pushBatchSize <= 0) {
			this.pushBatchSize = DEFAULT_REC_STATUS_PUSH_BATCHSIZE;
		}		
		this.lastId = 0;
		this.ipAddress = ipAddress;
		this.port = port;
	}

	public void run() {
		boolean initialized = false;

		//Release the CPU if possible
		Thread.yield();

		if (pushInterval <= 0)
			return;

		while(true) {

			//we convert seconds to milliseconds here
			try {
				// The interval is in seconds, so 30 gives 30000 ms.
				Thread.sleep(pushInterval*1000);
			}
			catch(InterruptedException iEx) {
				logger.warn("Interrupted to stop work");
				break;
			}

			if (!initialized) {
				initialized = this.init();
			}
			else {

				// A missing RCS URL ends the thread for good; it is not retried on the next cycle.
				if (rcsUrl == null || rcsUrl.length() == 0) {
					logger.error("RCS URL missing.");
					break;
				}

				boolean moreData = true;
				// Batches are drained back to back. An empty batch, a failed send or a stop
				// request returns false and waits for the next interval.
				while (moreData) {
					moreData = pushData();
					if(moreData){
						logger.debug("Push Data returned true. There is more data to be pushed. Trying the next set.");
					}				
				}
			}

			if (Thread.currentThread().isInterrupted() || !isRunning()) {
				logger.info("Not supposed to run");
				break;
			}
		}

		//we are done for now
		stopRunning();
	}

	/**
	 * Set up  the environment before beginning the actual task
	 * @return
	 */
	private boolean init() {
		try{			
			HashMap<String, Object> args = new HashMap<String, Object>();
			args.put("ipAddress", ipAddress);
			args.put("port", port);
			RM result = (RM)HibernateHelper.getInstance().getUniqueResult("RMConfig", args);

			if (result == null) {
				logger.error("No RM records found. Can not initialize.");
				return (false);
			} else {				
				this.rcsUrl = result.getRcsUrl();							
			}
		}
		catch(Exception e) {
			logger.error("Could not initialize RecordingStatusPushThread", e);
			return(false);
		}finally {
			//release DB for others to use
			HibernateHelper.getInstance().closeSession();
		}
		
		lastRecords = new HashMap<String, Integer> ();
		//Everything went fine
		return (true);
	}

	private void stopRunning() {
		this.running = false;    	
		if (lastRecords != null) {
			lastRecords.clear();
		}
		lastRecords = null;
	}

	private boolean pushData() {
		if (!isRunning()) {
			logger.info("Not supposed to run");
			return(false);
		}
		logger.info(new Date().toString() + " Doing data push ["+Thread.currentThread().getId()+"] RCS URL:" + this.rcsUrl);
		StringWriter sw = null;
		long currentId;

		try {
			Session session = HibernateSessionFactory.getSession();
			
			Query getLastId = session.getNamedQuery("GetStatusPushLastId");
			getLastId.setParameter("ipAddress", this.ipAddress);
			getLastId.setParameter("port", Integer.valueOf(this.port));

			List<Long> lastIdLst = getLastId.list();							
			if (lastIdLst != null && lastIdLst.size() > 0 && lastIdLst.get(0) != null) {
				// A higher stored value overrides the in-memory one. A lower one means the last
				// save failed after those rows were pushed, so the in-memory lastId is kept, as it
				// is when the query returns no row or null.
				this.lastId = Math.max(this.lastId, lastIdLst.get(0).longValue());
			}

			RecordingRequestHelper helper = RecordingRequestHelper.getInstance();

			final List<Status> statusToSendList = new ArrayList<Status>();
			// This acts as a mutable holder because the anonymous Work can capture only final
			// locals and execute returns void.
			final StringBuilder currentIdValue = new StringBuilder();
			//reuse connection
			try {
				session.doWork(new Work() {

					public void execute(Connection conn) throws SQLException {
						currentIdValue.append(fillStatusToSendList(conn, statusToSendList));						
					}
				});
				
				// This is the id of the last row added to the list, or lastId when none was added.
				currentId = Long.parseLong(currentIdValue.toString());
				
			} catch (RuntimeException re) {
				logger.error("Error while pushing status data ",re);
				throw re;
			} 
			
			if (statusToSendList.isEmpty())
				return false;

			StatusRequest statusReq = new StatusRequest();
			statusReq.setStatuses(statusToSendList);

			//marshalling
			StringBuilder xml = new StringBuilder("");

			try {
				sw = new StringWriter();
				helper.marshal(sw, statusReq);
				xml.append(sw.toString());
			} catch (MarshalException mEx) {            	
				logger.error("Failed to marshal",mEx);
			} catch (ValidationException vEx) {
				logger.error("Validation failed",vEx);
			} catch (java.io.IOException ioEx) {
				logger.error("IOException while marshalling",ioEx);
			} finally {
				if (sw != null) {
					try {
						sw.close();
					} catch (java.io.IOException ioE) {
						logger.error("Could not close String Writer",ioE);
					}
				}
			}

			boolean retVal = false;

			//almost ready to send the request
			if (xml.length() > 0) {
				try { 
					this.sendRequest(this.rcsUrl, xml.toString());
					//since it was a success mark it at DB					
					lastRecords.clear();
					for(Status status : statusToSendList){
						if(currentId==status.getId()){
							lastRecords.put(getRecordingStatusKey(status), new Integer(status.getStatus()) );
						}
					}
										
					// If the DB save below fails, the in-memory lastId stays ahead of the stored
					// one, so those rows are not sent again; the next push saves its own id.
					this.lastId = currentId;
									
					try {

						//upadting the db
						Transaction tx = session.beginTransaction();
						Query setLastId = session.getNamedQuery("SetStatusPushLastId");
						setLastId.setParameter("statusPushLastId", Long.valueOf(this.lastId));
						setLastId.setParameter("ipAddress", this.ipAddress);
						setLastId.setParameter("port", Integer.valueOf(this.port));
						setLastId.executeUpdate();
						session.flush();
						tx.commit();
						
					} catch(Throwable t) {
						logger.error("Error occured while saving last Id to DB. Current Value of lastId:" + this.lastId, t);
					} 
					retVal = true;
				}
				catch(java.io.IOException e) {
					this.logger.error("Could not send request to RCS at "+this.rcsUrl, e);

					retVal = false;
				}
			}

			return(retVal);
		}
		catch(Throwable t) {
			this.logger.error("Errors encountered while creating push message", t);
			return(false);
		}finally {
			//make sure the connection is released
			HibernateSessionFactory.closeSession();
		}
	}
	

	private long fillStatusToSendList(Connection conn,
			List<Status> statusToSendList) throws SQLException {
		
		// Rows are taken strictly after lastId in id order and capped with Oracle rownum. For
		// example, lastId 500 with batch 100 returns up to 100 rows with ids from 501 up.
		String sql = "select * from (" 
				+ "select reclog.id, reclog.asset_Id, reclog.rm_Id, reclog.pool_Id, reclog.status_Code, reclog.status_Message, reclog.sub_component_status, reclog.sub_component_type, reclog.sub_component_id,  reclog.raise_trap, reclog.raise_event, reclog.warning, to_char(reclog.create_Date,'yyyy-mm-dd hh24:mi:ss tzr') date_string, rec.content_Url "
				+ "from Recording_Logs reclog left outer join Recording rec "
				+ "on reclog.rm_Id = rec.rm_Id and reclog.asset_Id = rec.asset_Id and reclog.pool_Id = rec.pool_Id "
				+ "where reclog.id > "+ this.lastId + " order by reclog.id" 
				+ ") where rownum <= " + this.pushBatchSize;

		PreparedStatement statusToSendPstmt = null;
		ResultSet rs = null;

		// If no row qualifies, lastId is returned unchanged.
		long currentId = this.lastId;
		try {
			statusToSendPstmt = conn.prepareStatement(sql);
			rs = statusToSendPstmt.executeQuery();

			while(rs.next()) {
				
				
				long id = rs.getLong("id");
				String assetId = rs.getString("asset_Id");
				long rmId = rs.getLong("rm_Id");
				long poolId = rs.getLong("pool_Id");
				int code = rs.getInt("status_Code");
				String msg = rs.getString("status_Message");
				String dateStr = rs.getString("date_string");
				String url = rs.getString("content_Url");
				int subComponentStatus = rs.getInt("sub_component_status");
				String subComponentType = rs.getString("sub_component_type");
				String subComponentId = rs.getString("sub_component_id");
				int raiseTrap = rs.getInt("raise_trap");
				int raiseEvent = rs.getInt("raise_event");
				int warning = rs.getInt("warning");
				
				Calendar cal = CalendarUtil.stringToCalendar(dateStr);
				
				Status status = new Status(id, assetId, rmId, poolId, code, msg,
						 cal, url, subComponentStatus,subComponentType,subComponentId,raiseTrap,raiseEvent,warning);

				int stat = status.getStatus();
				
				//don't send statuses older than the last pushed one
				if (this.lastId != 0 && this.lastId > status.getId()) {					
					continue;
				}
				
				//skip a status that was already pushed with the same value
				if(this.lastId==status.getId()) {
					String recordingStatusKey = getRecordingStatusKey(status);
					if(new Integer(stat).equals(this.lastRecords.get(recordingStatusKey))) {
						continue;
					}
				}
				
				statusToSendList.add(status);
				currentId = status.getId();
			}
						
		}catch(SQLException sqlEx) {
			logger.fatal("Error while retrieving status to send list", sqlEx);
			throw sqlEx;
		} finally {
			DBUtils.close(rs, statusToSendPstmt);
		}
		
		return currentId;
	}

	private String getRecordingStatusKey(Status status) {
		// Example key: rm 3, pool 7, asset "A1" gives "3::7::A1".
		return  status.getRmId() + "::" + status.getPoolId() + "::" + status.getAssetId();
	
	}

	/**
	 * Send data to the destination
	 * @param destination
	 * @param postData
	 */
	private void sendRequest(String destination, String postData) throws IOException {
		HttpURLConnection  conn = null;
		InputStream is = null;

		try {
			//figure out what the protocol is going to be here
			if (destination.startsWith("https")) {
				//secure
				conn = this.sendSecureRequest(destination, postData);
			}
			else if (destination.startsWith("http")) {
				//plain
				conn = this.sendPlainRequest(destination, postData);
			}
			else {
				//invalid url
				throw new IOException();
			}

			//check the response code
			int responseCode = conn.getResponseCode();

			if (responseCode == HttpURLConnection.HTTP_OK) {
				return;
			}
			else {
				//read the message in the response and put in the exception
				int len = conn.getContentLength();
				is = conn.getInputStream();
				// A reply without a content length gives -1 and is read as empty.
				byte[] inData = new byte[Math.max(len, 0)];
				is.read(inData);

				//check for 404 NOT FOUND
				if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
					throw new IOException(RMWebUtil.getMessage("RecordingStatusPushThread.invalidResponse"
							,destination)+System.getProperty("line.separator")+new String(inData));
				}
			}
		}
		finally {
			if (is != null) {
				try {
					is.close();
				}
				catch(java.io.IOException ioe) {
					logger.error("Could not close InputStream", ioe);
				}
			}
			is = null;

			if (conn != null) {
				conn.disconnect();
			}
			conn = null;
		}
	}

	/**
	 * Method to handle plain HTTP traffic
	 * @param destination
	 * @param postData
	 * @return
	 * @throws IOException
	 */
	private HttpURLConnection sendPlainRequest(String destination
			, String postData) throws IOException {

		HttpURLConnection  conn = null;
		OutputStream os = null;

		try {			
			URL url = new URL(destination);

			conn = (HttpURLConnection)url.openConnection();
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			conn.setDoOutput(true);

			//set header info
			//in msec
			conn.setConnectTimeout(30*1000);
			conn.setReadTimeout(300*1000);    
			conn.setRequestProperty("content-type", "text/xml");
			conn.setRequestProperty("content-length", "\""+postData.length()+"\"");

			
			// getOutputStream opens the connection, so every header must be set before this call.
			os = conn.getOutputStream();
			os.write(postData.getBytes());
			os.flush();

			//return the connection		
			return(conn);

		} finally {
			if (os != null) {
				try {
					os.close();
				}
				catch(java.io.IOException ioe) {
					logger.error("Could not close OutputStream", ioe);
				}
			}
			os = null;
		}
	}
	
	/**
	 * Method to handle secure HTTP traffic
	 * @param destination
	 * @param postData
	 * @return
	 * @throws IOException
	 */
	private HttpURLConnection sendSecureRequest(String destination
			, String postData) throws IOException {

		HttpsURLConnection  conn = null;
		OutputStream os = null;

		try {

			URL url = new URL(destination);

			conn = (HttpsURLConnection)url.openConnection();
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			conn.setDoOutput(true);

			//set header info
			//in msec
			conn.setConnectTimeout(30*1000);
			conn.setReadTimeout(300*1000);    
			conn.setRequestProperty("content-type", "text/xml");
			conn.setRequestProperty("content-length", "\""+postData.length()+"\"");

			//we need to set up SSLContext so that we can set SSLSocketFactory to the https connection
			//get the cert and set up the connection
			conn.setSSLSocketFactory(new TSTVSSLSocketFactory(SystemConfig.getInstance().getProperty("KEYSTORE_PATH")
					, SystemConfig.getInstance().getProperty("KEYSTORE_PASS")).getSSLSocketFactory());
			
			os = conn.getOutputStream();
			os.write(postData.getBytes());
			os.flush();
			//return the connection
			return(conn);
		} finally {
			if (os != null) {
				try {
					os.close();
				}
				catch(java.io.IOException ioe) {
					logger.error("Could not close OutputStream", ioe);
				}
			}
			os = null;
		}
	}
	
	/**
	 * Boolean checker
	 * @return
	 */
	public boolean isRunning() {
		return this.running;
	}

	/**
	 * Set boolean flag for running
	 * @param running
	 */
	public void setRunning(boolean running) {
		this.running = running;
	}
}
