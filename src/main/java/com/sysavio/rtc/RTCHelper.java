package com.sysavio.rtc;

import com.sysavio.tstv.rcsrminterface.model.RTC;
import com.sysavio.util.SystemConfig;

import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Helper Class to do any RTC operations 
 * 
 */
public class RTCHelper {

  private static final Log log = LogFactory.getLog(RTCHelper.class);
  private static RTCHelper instance = new RTCHelper();

  /**
   * Returns the singleton instance.
   */
  public static RTCHelper getInstance() {
    return instance;
  }


  /**
   * This method connects to a specific RTC to make sure it is reachable or not. 
   */
  public boolean checkRTCConnectivity(RTC rtc) {  

    ORBClient orbClient = null;
    try{

      // A null port throws here and is reported as unreachable.
      orbClient = ORBClientManager.getOrbClientManager().createORBClient(rtc.getIpAddress(), rtc.getPort().intValue() );
      return orbClient.checkIfExtendedContentStoreFactoryExists(rtc.getServiceName());
    } catch (Throwable ex) {
      log.error("The rtc with IP:" + rtc.getIpAddress() + " and Port:" + rtc.getPort() + " and ContentStore Name:" 
          + rtc.getServiceName() + " is not reachable", ex);  
      return false;
    }
    finally{
      // The ORB is destroyed after every check, so no ORB is left running. Errors from destroy are
      // ignored so they cannot change the result.
      try{
        if ( orbClient != null ){
          orbClient.destroy();
        }
      } catch (Throwable ex){
      }
    }

  }

  /**
   * This method connects to a specific L2V to make sure it is reachable or not. 
   */
  public boolean checkL2VConnectivity(RTC rtc) {  
    // A null RTC is reported as reachable.
    if (rtc == null){
      return true;
    }
    
    String l2vWsUrl = SystemConfig.getInstance().getProperty("L2V_WS_URL", "");
    if ( l2vWsUrl.trim().length() > 0 ){
      l2vWsUrl = l2vWsUrl.trim().startsWith("/")? l2vWsUrl.trim() : "/" + l2vWsUrl.trim();
    }
    String urlStr = "http://" + rtc.getIpAddress() + ":" + rtc.getPort() + l2vWsUrl;
 
    HttpURLConnection conn = null;
    try{
      URL url = new URL(urlStr);
      conn = (HttpURLConnection) url.openConnection();
      // Only the connect timeout is set; reading the response keeps the URLConnection default of
      // no limit.
      conn.setConnectTimeout(15000);
      int responseCode = conn.getResponseCode();
      log.debug("Response code from " + urlStr + " is " + responseCode);
      // 404 and 5xx count as down. Any other code, including 3xx and 401, counts as up.
      if (responseCode == 404 || responseCode >= 500){
        return false;
      }
      else{
        //We got a meaningful response code - the web service is up
        return true;
      }
    } catch (Throwable ex) {
      log.error("The L2V RTC with IP:" + rtc.getIpAddress() + " and Port:" + rtc.getPort() + " is not reachable", ex);  
      return false;
    }
    finally{
      if (conn != null)
      {
        conn.disconnect();
      }
    }

  }
  
  /**
   * This method connects to a specific CMI to make sure it is reachable or not. 
   */
  public boolean checkCMIConnectivity(RTC rtc) {  
    if (rtc == null){
      return true;
    }
    
    // The same check as checkL2VConnectivity, with CMI_REQUEST_SUFFIX as the path.
    String cmiWsUrl = SystemConfig.getInstance().getProperty("CMI_REQUEST_SUFFIX", "");
    if ( cmiWsUrl.trim().length() > 0 ){
      cmiWsUrl = cmiWsUrl.trim().startsWith("/")? cmiWsUrl.trim() : "/" + cmiWsUrl.trim();
    }
    String urlStr = "http://" + rtc.getIpAddress() + ":" + rtc.getPort() + cmiWsUrl;
 
    HttpURLConnection conn = null;
    try{
      URL url = new URL(urlStr);
      conn = (HttpURLConnection) url.openConnection();
      conn.setConnectTimeout(15000);
      int responseCode = conn.getResponseCode();
      log.debug("Response code from " + urlStr + " is " + responseCode);
      if (responseCode == 404 || responseCode >= 500){
        return false;
      }
      else{
        //We got a meaningful response code - the web service is up
        return true;
      }
    } catch (Throwable ex) {
      log.error("The CMI RTC with IP:" + rtc.getIpAddress() + " and Port:" + rtc.getPort() + " is not reachable", ex);  
      return false;
    }
    finally{
      if (conn != null)
      {
        conn.disconnect();
      }
    }

  }



}
