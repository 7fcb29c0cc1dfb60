/*
 * Creates ORB clients aimed at a remote naming service and retries creation a configured number of
 * times. A single instance is shared through getOrbClientManager, which creates it on the first
 * call.
 */
package com.sysavio.rtc;

import com.sysavio.util.RMWebUtil;
import com.sysavio.util.SystemConfig;

import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ORBClientManager {
	private static final Log LOG = LogFactory.getLog(ORBClientManager.class);
	/**
	 * Read once when the class loads, and 3 when the setting is absent.
	 */
	private static final int ORB_CLIENT_CREATION_RETRY_COUNT = SystemConfig.getInstance().getInteger("ORB_CLIENT_CREATION_RETRY_COUNT", 3);
	private ReentrantLock lock = new ReentrantLock();
	private static ORBClientManager clientManager = null;

	private ORBClientManager(){
		
	}

	public static ORBClientManager getOrbClientManager(){
		if (clientManager == null){
			clientManager = new ORBClientManager();	
		}
		return clientManager;
	}

	public ORBClient createORBClient(String rtiIpAddress,long rtiPort) throws Exception{
		
		for (int index = 0; index < ORB_CLIENT_CREATION_RETRY_COUNT ; index++){
			ORBClient client = null;
			try {
				String[] args = new String[2];
				args[0] = "-ORBInitRef";
				// E.g. host "h" and port 2809 give "NameService=corbaloc::h:2809/NameService".
				args[1] = "NameService=" + this.getNameServiceUrl(rtiIpAddress, rtiPort);
				client= new ORBClient(args);
				// Returns once the thread starts; errors later in run() occur on that thread and
				// cause no retry.
				client.start();
				return client;
			} catch (Exception ex){
				// client is still null when the constructor threw, so only a constructed client is
				// destroyed.
				if (client != null){
					client.destroy();
				}
				LOG.fatal(RMWebUtil.getMessageUS("ORBClientManager.0"), ex);
				// Throw the exception only after retry count exceeds.
				if ((index+1) == ORB_CLIENT_CREATION_RETRY_COUNT){
					throw ex;	
				}
			}	
		}
		// Reached only when the retry count is zero or less and the loop never runs.
		throw new Exception(RMWebUtil.getMessage("ORBClientManager.0"));

	}

	
	private String getCorbaUrl(String ipAddress, long port, String serviceName){
		return  "corbaloc::" + ipAddress	+ ":" + port  + "/" +  serviceName;
	}

	private String getNameServiceUrl(String ipAddress, long port){
		return this.getCorbaUrl(ipAddress, port, "NameService");	
	}

}
