package com.sysavio.message.status;

import com.sysavio.message.config.ConfigProcessor;
import com.sysavio.tstv.rcsrminterface.model.RM;
import com.sysavio.util.RMWebUtil;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is used to set up reserved variables that are shared across the application and also 
 * to start the thread that pushes recording status back to RCS
 *
 */
public class RecordingStatusPushListener implements ServletContextListener {

	private RecordingStatusPushThread runnable = null;
	private Thread thread = null;
	private Log logger = LogFactory.getLog(RecordingStatusPushListener.class);
	
	
	/**
	 * Cleanup variables that we set at context init when the context is destroyed
	 */
    public void contextDestroyed(ServletContextEvent evt) {  
    	
    	//try to interrupt the thread					
    	logger.info(RMWebUtil.getMessageUS("RecordingStatusPushListener.0"));
    	// The flag is cleared before the interrupt so the worker stops at its next check even if
    	// the interrupt lands outside sleep.
    	runnable.setRunning(false);			
    	thread.interrupt();
		
		//wait until the thread actually dies
		while(thread.isAlive()) {			
			try {				
				Thread.sleep(1000);
			}
			catch(InterruptedException iEx) {
				// Interrupting this waiting thread does not abort the wait; it is only logged.
				logger.warn(RMWebUtil.getMessageUS("RecordingStatusPushListener.1"), iEx);
			}						
		}
		logger.info(RMWebUtil.getMessageUS("RecordingStatusPushListener.2"));
    	
    }
       	
    /**
     * Set up the environment for the tasks executed here
     */
    public void contextInitialized(ServletContextEvent evt) {
		ServletContext ctx = evt.getServletContext();
		
		String recStatPushInterval = RMWebUtil.getConfigProperty("RECORDING_STATUS_PUSH_INTERVAL");
		// A missing or unparseable value leaves -1, and the push thread then exits immediately, so
		// status pushing is off.
		int recordingStatusPushInterval = -1;
		
		if (recStatPushInterval != null && recStatPushInterval.trim().length() > 0) {
			try {
				recordingStatusPushInterval = Integer.parseInt(recStatPushInterval.trim());    				
			}
			catch(NumberFormatException nfe) {
				logger.error(RMWebUtil.getMessageUS("RecordingStatusPushListener.4"), nfe);
			}
		}
		    		
		//default to 100 if missing
		String recStatPushBatchSize = RMWebUtil.getConfigProperty("RECORDING_STATUS_PUSH_BATCHSIZE");
		// An unparseable value also leaves -1, which the thread constructor replaces with 100.
		int recordingStatusPushBatchsize = -1;
		
		if (recStatPushBatchSize != null && recStatPushBatchSize.trim().length() > 0) {
			try {
				recordingStatusPushBatchsize = Integer.parseInt(recStatPushBatchSize.trim());    				
			}
			catch(NumberFormatException nfe) {
				logger.error(RMWebUtil.getMessageUS("RecordingStatusPushListener.6"), nfe);
			}
		}
		   		
		String ipAddress = RMWebUtil.getConfigProperty("RM_WEB_IP_ADDRESS");
		
		if (ipAddress == null || ipAddress.isEmpty()) {
			// Without an IP the context fails to start.
			throw new RuntimeException(RMWebUtil.getMessage("RecordingStatusPushListener.8"));
		}
		
		int port=0;
		try{
		 // A missing property reaches parseInt as null, which throws NumberFormatException and is
		 // handled like bad input.
		 port = Integer.parseInt(RMWebUtil.getConfigProperty("RM_WEB_PORT"));
		}
		catch(NumberFormatException nfe){
			throw new RuntimeException(RMWebUtil.getMessage("RecordingStatusPushListener.10"));
		}
		if (port == 0) {
			throw new RuntimeException(RMWebUtil.getMessage("RecordingStatusPushListener.10"));
		}
		
		//we might need these values in other places in the web app
		ctx.setAttribute("RM_WEB_IP_ADDRESS", ipAddress);
		ctx.setAttribute("RM_WEB_PORT", port);
		
		RM rm =null;
		try {
			 // A lookup failure is logged. The RM_ID and maintenance window attributes are then
			 // not set.
			 rm = ConfigProcessor.getRM(ipAddress, port);
		}
		catch(RuntimeException re) {
			logger.error(RMWebUtil.getMessageUS("RecordingStatusPushListener.14"), re);
		}
		if (rm != null) {
			ctx.setAttribute("RM_ID",rm.getId());
			if(rm.getMaintenanceWindow()!=null) {
			ctx.setAttribute("RM_MAINTENANTC_WINDOW_START",rm.getMaintenanceWindow().getStartTime());
			ctx.setAttribute("RM_MAINTENANTC_WINDOW_DURATION",rm.getMaintenanceWindow().getDuration());
			}
		}
		
		//start the thread that will push the status back to RCS
		runnable = new RecordingStatusPushThread(recordingStatusPushInterval, ipAddress, port, recordingStatusPushBatchsize);		 
		thread = new Thread(runnable);
		// The flag is set before start so the worker's first checks see it as true.
		runnable.setRunning(true);			
		thread.start();			
		logger.info(RMWebUtil.getMessageUS("RecordingStatusPushListener.12"));
    }

}
