/*
 * Answers each request with an XML status document for the RM whose id comes from the servlet
 * context. service loads that RM through HibernateHelper and derives its operational state from
 * how long ago it last reported status. When the RM is down it also checks the configured
 * channels, RTCs and ADI XML sites against licensed counts. It stamps the DB version from
 * SystemConfig and marshals the response with RMStatusResponseHelper. The Hibernate session is
 * closed after every request, and init sets the JVM-wide default locale to US English.
 */
package com.sysavio.message.status;

import com.sysavio.tstv.rcsrminterface.message.license.LicenseReader;
import com.sysavio.tstv.rcsrminterface.message.status.RMStatusResponse;
import com.sysavio.tstv.rcsrminterface.message.status.helper.RMStatusResponseHelper;
import com.sysavio.tstv.rcsrminterface.model.Pool;
import com.sysavio.tstv.rcsrminterface.model.RM;
import com.sysavio.tstv.rcsrminterface.model.RMStatus;
import com.sysavio.util.HibernateHelper;
import com.sysavio.util.RMWebUtil;
import com.sysavio.util.SystemConfig;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Locale;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

/*
 * Returns an XML containing the status code and status message, followed by
 * the XML representation of the RM in this JVM.
 *
 */
public class RMStatusServlet extends HttpServlet
{
    private static final long serialVersionUID = 1L;
    public RMStatusServlet()
    {
    }

    /**
     * Locale.setDefault changes the default for the whole JVM, not only for this servlet.
     */
    public void init(ServletConfig config) throws ServletException
    {
       super.init(config);
       // Use the US locale as the default
       Locale.setDefault(new Locale("en", "US"));
    }

    @Override
    public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        RMStatusResponse rmStatusResponse = new RMStatusResponse();
        long rmID = RMWebUtil.getRMID(request.getSession().getServletContext());
        try
        {
            // An id of -1 gets code 2001 with message 0, and no RM is attached to the response.
            if (rmID == -1)
            {
                rmStatusResponse.setCode(2001);
                rmStatusResponse.setDescription(RMWebUtil.getMessage("RMStatusServlet.0"));
            }
            else
            {
                // Code 2001 with message 1 stays in place when no RM row exists for the id. A
                // found RM replaces it with 2000 and an empty description.
                rmStatusResponse.setCode(2001);
                rmStatusResponse.setDescription(RMWebUtil.getMessage("RMStatusServlet.1"));
                RM rm = (RM)HibernateHelper.getInstance().getOne(RM.class, rmID);
                if (rm != null)
                {
                    rmStatusResponse.setCode(2000);
                    rmStatusResponse.setDescription("");
                    // Times are compared in whole seconds, with the interval added as seconds plus
                    // 30 seconds of grace. Example: last update at 1000 s with interval 60 counts
                    // as stale once the current time passes 1090 s.
                    if (rm.getStatusUpdate() == null)
                    {
                        rm.setOperationalState(RMStatus.Down);
                    }
                    else if (System.currentTimeMillis() / 1000 > rm.getStatusUpdate().getTimeInMillis() / 1000 + rm.getScheduleReaderInterval() + 30)
                    {
                        // A stale RM is reported DownForMaintenance only when it is set to keep
                        // running and RM.isInMaintenanceWindow accepts it; otherwise it is Down.
                        if (rm.isKeepRunning() && RM.isInMaintenanceWindow(rm))
                        {
                            rm.setOperationalState(RMStatus.DownForMaintenance);
                        }
                        else
                        {
                            rm.setOperationalState(RMStatus.Down);                    
                        }
                    }
                    // The license check runs only for a Down RM and changes the description to
                    // message 2, while the code remains 2000.
                    if (rm.getOperationalState() == RMStatus.Down && !hasValidLicense(rm))
                    {
                        rmStatusResponse.setDescription(RMWebUtil.getMessage("RMStatusServlet.2"));
                    }
                    if (rm.getOperationalState() == RMStatus.DownForMaintenance)
                    {
                        rm.setOperationalState(RMStatus.DownForMaintenance);
                    }                     
                    // Save the DB version in the RM
                    String version = SystemConfig.getInstance().getProperty("DBVERSION", "");
                    // DBVERSION falls back to an empty string when it is not configured.
                    rm.setVersion(version);
                    rmStatusResponse.setRm(rm);
                }
            }
            int responseCode = HttpServletResponse.SC_OK;
            try
            {
                StringWriter writer = new StringWriter();
                RMStatusResponseHelper.getInstance().marshal(writer, rmStatusResponse);
                String responseXML = writer.toString();
                response.setContentType("text/xml");
                // getBytes uses the platform default charset, and the content length is the byte
                // count rather than the character count.
                byte[] responseBytes = responseXML.getBytes();
                response.setContentLength(responseBytes.length);
                response.getOutputStream().write(responseBytes);
            }
            catch (MarshalException e)
            {
                // Marshal or validation failures set status 500. Other IOExceptions propagate,
                // though the finally block still closes the session.
                responseCode = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
            }
            catch (ValidationException e)
            {
                responseCode = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
            }
            response.setStatus(responseCode);
            response.getOutputStream().flush();
            response.getOutputStream().close();
        }
        finally
        {
            // Runs even when marshalling or writing throws, so each request releases its Hibernate
            // session.
            HibernateHelper.getInstance().closeSession();
        }
    }

    /**
     * This method gets the current configuration of the database from the cached RM data and
     * checks to see if the current configuration would invalid the license.  If so, then we
     * return a flag that we should use to report the RM downed.
     * 
     * @return true if the system has a valid license and should be reported up.  False if it
     * should be reported down.
     */
    private boolean hasValidLicense(RM rm)
    {
        // Each licensed count is read on its own, and a failed read counts as 0. Then any
        // configured item of that kind makes the license invalid.
        LicenseReader lr = new LicenseReader();
        int maxChannels = 0;
        int maxRtcs = 0;
        int maxPublishXmls = 0;
        try
        {
            maxChannels = lr.getLicenseCount("RM.MaxChannels");
        }
        catch(Exception e)
        {
            maxChannels = 0;
        }
        try
        {
            maxRtcs = lr.getLicenseCount("RM.MaxRtcs");
        }
        catch(Exception e)
        {
            maxRtcs = 0;
        }
        try
        {
            maxPublishXmls = lr.getLicenseCount("RM.MaxPublishAdiSites");
        }
        catch(Exception e)
        {
            maxPublishXmls = 0;
        }
        
        int configuredChannels = 0;
        int configuredRtcs = 0;
        // Channels and RTCs are summed over all pools. Example: three pools with four channels
        // each give 12, which fails a licensed maximum of 10.
        for (Pool pool : rm.getPoolSet())
        {
            configuredChannels += pool.getChannelSet().size();
            configuredRtcs += pool.getRtcSet().size();
        }
        // All three limits must hold; a configured count equal to the licensed maximum is still
        // valid.
        if (configuredChannels <= maxChannels && configuredRtcs <= maxRtcs && rm.getAdiXmlSites().size() <= maxPublishXmls)
        {
            return true;
        }
        return false;
    }
}
