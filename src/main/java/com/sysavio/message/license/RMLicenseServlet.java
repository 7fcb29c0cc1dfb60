/*
 * Reports the license limits and current usage of the configured RM as XML. Three maximum counts
 * are read from LicenseReader, and each falls back to 0 on its own if reading fails. If RM_ID in
 * the servlet context names an existing RM, the configured counts are the channels and RTCs summed
 * over its pools plus its ADI XML site count; otherwise they stay 0. The result is marshalled with
 * RMLicenseHelper, a marshalling failure sets status 500, and the Hibernate session is closed
 * after every request.
 */
package com.sysavio.message.license;

import com.sysavio.tstv.rcsrminterface.message.license.LicenseInfo;
import com.sysavio.tstv.rcsrminterface.message.license.LicenseReader;
import com.sysavio.tstv.rcsrminterface.message.license.RMLicenses;
import com.sysavio.tstv.rcsrminterface.message.license.helper.RMLicenseHelper;
import com.sysavio.tstv.rcsrminterface.model.Pool;
import com.sysavio.tstv.rcsrminterface.model.RM;
import com.sysavio.util.HibernateHelper;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Locale;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

public class RMLicenseServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    private static final Log log = LogFactory.getLog("System Process");

    /**
     * Servlet Initialization method called by the web server contanier.
     *
     * @param conf
     * @throws ServletException
     */
    @Override
    public void init(ServletConfig conf) throws ServletException {
        super.init(conf);
        Locale.setDefault(new Locale("en", "US"));
    }

    /**
     * Returns -1 when RM_ID is absent or cannot be parsed. Note that this is -1, whereas
     * RMConfigServlet uses 0 for "not configured".
     */
    private long getRMID(ServletContext ctx) {
        long rmID = -1;
        ctx.getContextPath();
        try {
            if (ctx.getAttribute("RM_ID") != null) {
                rmID = Long.parseLong(ctx.getAttribute("RM_ID").toString());
            }
        } catch (Exception e) {
            rmID = -1;
        }
        return rmID;
    }

    @Override
    public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        RMLicenses rmLicenses = new RMLicenses();
        LicenseInfo channelLicense = new LicenseInfo();
        LicenseInfo rtcLicense = new LicenseInfo();       
        LicenseInfo publishXmlLicense = new LicenseInfo();
        
        long rmID = getRMID(request.getSession().getServletContext());

        try {

            LicenseReader lr = new LicenseReader();

            try {
                // Each limit has its own try block, so one unreadable license yields 0 for that
                // limit alone and leaves the others intact.
                channelLicense.setMaxCount(lr.getLicenseCount("RM.MaxChannels"));
            } catch (Exception e) {
                channelLicense.setMaxCount(0);
            }

            try {
                rtcLicense.setMaxCount(lr.getLicenseCount("RM.MaxRtcs"));
            } catch (Exception e) {
                rtcLicense.setMaxCount(0);
            }
            
            try {
                publishXmlLicense.setMaxCount(lr.getLicenseCount("RM.MaxPublishAdiSites"));
            } catch (Exception e) {                
                publishXmlLicense.setMaxCount(0);  
            }

            // The configured counts default to 0, so the response is complete even when no RM is
            // configured or found.
            channelLicense.setConfiguredCount(0);
            rtcLicense.setConfiguredCount(0);
            publishXmlLicense.setConfiguredCount(0);

            if (rmID != -1) {

                RM rm = (RM) HibernateHelper.getInstance().getOne(RM.class, rmID);

                if (rm != null) {

                    int channels = 0;
                    int rtcs = 0;
                    // The counts are summed across pools. For example, pools holding 3 and 5
                    // channels give a configured channel count of 8.
                    for (Pool p : rm.getPoolSet()) {
                        channels = channels + p.getChannelSet().size();
                        rtcs = rtcs + p.getRtcSet().size();
                    }

                    channelLicense.setConfiguredCount(channels);
                    rtcLicense.setConfiguredCount(rtcs);
                    publishXmlLicense.setConfiguredCount(rm.getAdiXmlSites().size());
                }
            }

            rmLicenses.setChannelLicense(channelLicense);
            rmLicenses.setRtcLicense(rtcLicense);
            rmLicenses.setPublishXmlLicense(publishXmlLicense);

            int responseCode = 200;

            try {
                StringWriter writer = new StringWriter();
                RMLicenseHelper.getInstance().marshal(writer, rmLicenses);
                String responseXML = writer.toString();
                response.setContentType("text/xml");
                response.setContentLength(responseXML.length());
                response.getOutputStream().write(responseXML.getBytes());
            }
            catch( MarshalException e ){
                // When marshalling fails nothing is written, and the status is set to 500 below.
                responseCode = 500;
            }
            catch( ValidationException e ){
                responseCode = 500;
            }

            response.setStatus(responseCode);
            response.getOutputStream().flush();
            response.getOutputStream().close();

        }
        catch (Throwable t) {
            log.fatal("Common Platform licensing jars are not in CLASSPATH, or user privilages do not allow access.");
        }
        finally {
            // Runs on success and on failure, so every request closes its Hibernate session.
            HibernateHelper.getInstance().closeSession();
        }
    }
}
