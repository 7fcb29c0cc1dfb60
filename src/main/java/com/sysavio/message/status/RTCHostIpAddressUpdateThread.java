package com.sysavio.message.status;

import com.sysavio.model.RTCRecording;
import com.sysavio.tstv.rcsrminterface.model.Pool;
import com.sysavio.tstv.rcsrminterface.model.RM;
import com.sysavio.tstv.rcsrminterface.model.RTC;
import com.sysavio.util.HibernateHelper;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Transaction;

/**
 * This thread is used to find out the HOST IP of the RTC and save it to DB
 *
 */
public class RTCHostIpAddressUpdateThread implements Runnable {

	private int updateInterval = -1;
	private volatile boolean running = false;
	private Log logger = LogFactory.getLog(RTCHostIpAddressUpdateThread.class);
	private String ipAddress = null;
	private int port = -1;
	
	private static final String IP_ADDRESS_PATTERN_STRING = "\\b(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\." + //Range: 0-255
			"(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\." + //Range: 0-255
			"(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\." + //Range: 0-255
			"(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\b";	//Range: 0-255
	
	private static Pattern IP_ADDRESS_PATTERN = null;
	
	/**
	 * @param rtcHostIpUpdateInterval
	 * @param ipAddress
	 * @param port
	 */
	public RTCHostIpAddressUpdateThread(int rtcHostIpUpdateInterval, String ipAddress, int port) {
		super();
		
		updateInterval = rtcHostIpUpdateInterval;
		this.ipAddress = ipAddress;
		this.port = port;
		// The static pattern is compiled here rather than at class load, so readIpFromContentUrl
		// depends on an instance having been constructed.
		IP_ADDRESS_PATTERN = Pattern.compile(IP_ADDRESS_PATTERN_STRING);
	}

	/**
	 * Run the thread to find host IP of all the RTCs of this RM periodically and save it to DB
	 */
	public void run() {
		boolean initialized = false;

		//Release the CPU if possible
		Thread.yield();

		// A non-positive interval disables updates. This returns without calling stopRunning, so
		// running keeps whatever the caller set.
		if (updateInterval <= 0)
			return;

		while(true) {

			//we convert seconds to milliseconds here
			try {
				// The interval is in seconds, so 60 gives 60000 ms. Because the sleep comes first,
				// the first pass happens one interval after start.
				Thread.sleep(updateInterval*1000);
			}
			catch(InterruptedException iEx) {
				logger.warn("Interrupted to stop work");
				break;
			}

			if (!initialized) {
				// Init is retried every cycle until the RM row exists. Updates begin only on the
				// cycle after init succeeds.
				initialized = this.init();
			}
			else {
				try {
					this.updateAllRTCHostIps();
				}
				catch(Exception e) {
					logger.error("No RM records found.");
				}
			}

			// An interrupt that arrives outside sleep, or setRunning(false), takes effect only
			// after the current cycle finishes.
			if (Thread.currentThread().isInterrupted() || !isRunning()) {
				logger.info("Not supposed to run");
				break;
			}
		}

		//we are done for now
		stopRunning();
	}
	
	/**
	 * 1. Find all RTCs of all pools of this RM.
	 * 2. Loop through each RTC and update its Host IP at DB.
	 */
	private void updateAllRTCHostIps() {
		
		RM rm = null;
		Set<RTC> rtcs = null;
		
		try {
			
			HashMap<String, Object> args = new HashMap<String, Object>();
			args.put("ipAddress", ipAddress);
			args.put("port", port);
			
			rm = (RM)HibernateHelper.getInstance().getUniqueResult("RMConfig", args);

			if (rm == null) {
				logger.error("No RM records found. RM seems to be removed from the system.");
				return;
			}
			
			Set<Pool> pools = rm.getPoolSet();
			for(Pool pool : pools) {
				rtcs = pool.getRtcSet();
			
				for (RTC rtc : rtcs) {
					try {
						
						// For L2V and CMI RMs the RTC's own IP is copied. Every other type is
						// resolved by name or from a recording URL.
						if ("L2V".equalsIgnoreCase(rm.getRmType())) {
							rtc.setHostIpAddress(rtc.getIpAddress());
						} else if ("CMI".equalsIgnoreCase(rm.getRmType())) {
							rtc.setHostIpAddress(rtc.getIpAddress());
						} else {
							this.updateRTCHostIp(rtc);
						}

						// Each RTC gets its own transaction. The Throwable catch below lets a
						// failing RTC be logged and skipped while the rest still commit.
						Transaction tx = HibernateHelper.getInstance().getSession().beginTransaction();
						HibernateHelper.getInstance().getSession().saveOrUpdate(rtc);
						
						//First flush session and then commit
						HibernateHelper.getInstance().getSession().flush();
						tx.commit();
					}
					catch(Throwable t) {
						logger.error("Encountered errors for finding HOST IP address of RTC[IP:" + rtc.getIpAddress() + ", PORT:" + rtc.getPort() + "]", t);
						// Roll back so that the next RTC can begin its own transaction.
						Transaction tx = HibernateHelper.getInstance().getSession().getTransaction();
						if (tx.isActive()) {
							tx.rollback();
						}
					}
				}
			}
		}
		finally {
			// The session is closed on every path, including the early return when the RM is
			// missing.
			HibernateHelper.getInstance().closeSession();
		}
	}

	/**
	 * Try to find RTC HOST IP by looking up name or from content URL table.
	 * @param rtc
	 */
	private void updateRTCHostIp(RTC rtc) {

		String hostIp = this.lookUpIp(rtc);

		if (hostIp == null) {
			hostIp = this.readIpFromContentUrl(rtc);
		}
		
		if (hostIp == null) {
			hostIp = "0.0.0.0";
		}
		
		rtc.setHostIpAddress(hostIp);
	}

	/**
	 * Read HOST IP from Content URL table.
	 * @param rtc
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private String readIpFromContentUrl(RTC rtc) {

		//parse IP address from content url
		String retVal = null;
		Map<String, Object> mapArgs = new HashMap<String, Object>();
		// The named query binds each id twice under separate parameter names, so every pair must
		// be supplied.
		mapArgs.put("rmId", rtc.getRmId());
		mapArgs.put("rmId1", rtc.getRmId());
		mapArgs.put("poolId", rtc.getPoolId());
		mapArgs.put("poolId1", rtc.getPoolId());
		mapArgs.put("rtcId", rtc.getId());
		mapArgs.put("rtcId1", rtc.getId());
		List<RTCRecording> results = (List<RTCRecording>)HibernateHelper.getInstance().getQueryResult("GetLatestRtcRecording", mapArgs);

		if (results != null && results.size() > 0) {
			// Only the first row returned is used, and the first IP match in its URL wins.
			String contentUrl = results.get(0).getContentUrl();
			Matcher matcher = IP_ADDRESS_PATTERN.matcher(contentUrl);

			if (matcher.find()) {
				retVal = matcher.group();
			}
		}

		return (retVal);
	}

	/**
	 * Try reading IP address from RTC name.
	 * @param rtc
	 * @return
	 */
	private String lookUpIp(RTC rtc) {

		String retVal = null;

		// A null or empty name would resolve to the loopback address: it yields null as well.
		if (rtc.getServiceName() == null || rtc.getServiceName().length() == 0) {
			return (retVal);
		}

		try {
			// The service name may be a hostname or a literal IP. Resolution failure is logged and
			// yields null so the content URL fallback runs.
			InetAddress inetAddr = InetAddress.getByName(rtc.getServiceName());
			retVal = inetAddr.getHostAddress();
		}
		catch(UnknownHostException uknEx) {
			logger.error("Failed to get HOST IP from Name of RTC[IP:" + rtc.getIpAddress() + ", PORT:" + rtc.getPort() + "]", uknEx);
		}

		return (retVal);
	}
	
	/**
	 * Initialization method executed right when the thread starts
	 * @return
	 */
	private boolean init() {
		boolean retVal = false;

		try {
			RM result = null;
			try {
				HashMap<String, Object> args = new HashMap<String, Object>();
				args.put("ipAddress", ipAddress);
				args.put("port", port);
				result = (RM)HibernateHelper.getInstance().getUniqueResult("RMConfig", args);
			}
			finally {
				// The session is released before the result is inspected, even when the query
				// throws.
				HibernateHelper.getInstance().closeSession();
			}

			if (result != null) {
				retVal = true;
			}
			else {
				logger.error("No RM records found. Can not initialize.");
			}
		}
		catch(Exception e) {
			logger.error("Could not initialize RTCHostIpAddressUpdateThread", e);
		}
		return (retVal);
	}

	/**
	 * Clear the running flag
	 * 
	 */
	private void stopRunning() {
		running = false;
	}

	/**
	 * Boolean checker
	 * @return
	 */
	public boolean isRunning() {
		return running;
	}

	/**
	 * Set boolean flag for running
	 * @param running
	 */
	public void setRunning(boolean running) {
		this.running = running;
	}
}
