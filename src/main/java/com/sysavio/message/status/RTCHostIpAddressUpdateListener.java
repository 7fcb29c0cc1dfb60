/*
 * Starts a background RTCHostIpAddressUpdateThread when the web application context starts and
 * stops it when the context is destroyed. contextInitialized reads the update interval and the RM
 * web address and port from configuration. It refuses to start, by throwing RuntimeException, when
 * the address is missing or the port is missing, non-numeric or 0. A missing or unparseable
 * interval is passed on as -1. contextDestroyed clears the running flag, interrupts the thread and
 * polls once a second until it has exited, using the fields set at startup.
 */
package com.sysavio.message.status;

import com.sysavio.util.RMWebUtil;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * Listener class that is used to set up and manage the RTCHostIpAddressUpdateThread.
 *
 */

public class RTCHostIpAddressUpdateListener implements ServletContextListener
{
   private RTCHostIpAddressUpdateThread runnable = null;
   private Thread thread = null;
   private Log logger = LogFactory.getLog(RTCHostIpAddressUpdateListener.class);
   
   // MUST have empty constructor in order to function
   public RTCHostIpAddressUpdateListener()
   {
      // Do nothing
   }

   /*
    * (non-Javadoc)
    * @see javax.servlet.ServletContextListener#contextDestroyed(javax.servlet.ServletContextEvent)
    */
   public void contextDestroyed(ServletContextEvent evt)
   {
      logger.info("Shutting down the RTC Host IP Address Update Daemon");
      // shut down the thread
      runnable.setRunning(false);
      // The interrupt wakes the thread if it is blocked in a sleep or wait.
      thread.interrupt();
      while(thread.isAlive())
      {
         try
         {
            Thread.sleep(1000);
         }
         catch(InterruptedException e)
         {
            // An interrupt of this waiting thread is only logged, and the loop keeps waiting until
            // the worker exits.
            logger.warn("RTCHostIpAddressUpdateListener was interrupted", e);
         }
      }
      logger.info("RTC Host IP Address Update Daemon shut down");

   }

   /*
    * (non-Javadoc)
    * @see javax.servlet.ServletContextListener#contextInitialized(javax.servlet.ServletContextEvent)
    */
   public void contextInitialized(ServletContextEvent evt)
   {
      // Start up the thread according to the config params
      String rtcHstIpUpdtInterval = RMWebUtil.getConfigProperty("RTC_HOST_IP_UPDATE_INTERVAL");
      int rtcHostIpUpdateInterval = -1;
      if(null != rtcHstIpUpdtInterval && rtcHstIpUpdtInterval.trim().length() > 0)
      {
         try
         {
            rtcHostIpUpdateInterval = Integer.parseInt(rtcHstIpUpdtInterval.trim());
         }
         catch(NumberFormatException e)
         {
            logger.error("RTC_HOST_IP_UPDATE_INTERVAL is invalid.", e);
         }
      }
      String ipAddress = RMWebUtil.getConfigProperty("RM_WEB_IP_ADDRESS");
      if(ipAddress == null || ipAddress.isEmpty())
      {
         throw new RuntimeException(RMWebUtil.getMessage("RTCHostIpAddressUpdateListener.0"));
      }
      
      int port = 0;
      try
      {
         // Integer.parseInt throws NumberFormatException on null, so a missing port takes the same
         // path as a non-numeric one.
         port = Integer.parseInt(RMWebUtil.getConfigProperty("RM_WEB_PORT"));
      }
      catch(NumberFormatException nfe)
      {
         throw new RuntimeException(RMWebUtil.getMessage("RTCHostIpAddressUpdateListener.1"));
      }
      
      if(port == 0)
      {
         throw new RuntimeException(RMWebUtil.getMessage("RTCHostIpAddressUpdateListener.2"));
      }
      
      
      runnable = new RTCHostIpAddressUpdateThread(rtcHostIpUpdateInterval, ipAddress, port);
      thread = new Thread(runnable);
      // The flag is set before start so that it is already true when the new thread begins
      // running.
      runnable.setRunning(true);
      thread.start();
      logger.info("RTC Host IP Address Update Daemon started");
      
   }

}
