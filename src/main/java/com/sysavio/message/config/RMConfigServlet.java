/*
 * Reads an XML configuration message from the request body, unmarshals it with RMConfigHelper, and
 * treats it as either an update or a delete of the RM record. The reply is an XML response
 * carrying an RM id, a numeric code and a message. The servlet context holds the shared state:
 * RM_ID for the RM currently configured, RM_WEB_IP_ADDRESS and RM_WEB_PORT for checking a first
 * configuration, and the maintenance window start and duration, which are refreshed after each
 * successful change. The work itself is done by ConfigUpdateProcessor or ConfigDeleteProcessor,
 * and each of them is handed the servlet's single lock. Invalid XML, the handled branches and any
 * RMException all end in setResponse, which builds the update-shaped or delete-shaped reply
 * through constructResponse.
 */
package com.sysavio.message.config;

import com.sysavio.tstv.rcsrminterface.message.config.Config;
import com.sysavio.tstv.rcsrminterface.message.config.ConfigDeleteResponse;
import com.sysavio.tstv.rcsrminterface.message.config.ConfigResponse;
import com.sysavio.tstv.rcsrminterface.message.config.ConfigUpdate;
import com.sysavio.tstv.rcsrminterface.message.config.ConfigUpdateResponse;
import com.sysavio.tstv.rcsrminterface.message.config.Configuration;
import com.sysavio.tstv.rcsrminterface.message.config.ConfigurationResponse;
import com.sysavio.tstv.rcsrminterface.message.config.RMException;
import com.sysavio.tstv.rcsrminterface.message.config.helper.RMConfigHelper;
import com.sysavio.tstv.rcsrminterface.model.RM;
import com.sysavio.util.HibernateHelper;
import com.sysavio.util.RMWebUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;
import org.hibernate.Session;

/**
 * This class handles the rmconfiguration message.
 */
public class RMConfigServlet extends HttpServlet {

    private static final long serialVersionUID = -5852409098751993801L;

    /**
     * One lock per servlet instance, created in init and passed to every processor's process call,
     * so all requests to this servlet share it.
     */
    private ReentrantLock lock = null;

    private static final Log log = LogFactory.getLog(RMConfigServlet.class);

    public RMConfigServlet() {
    }

    /**
     * Servlet Initialization method called by the web server contanier.
     *
     * @param conf
     * @throws ServletException
     */
    @Override
    public void init(ServletConfig conf) throws ServletException {
        super.init(conf);
        // Locale.setDefault changes the default for the whole JVM, not only for this servlet.
        Locale.setDefault(new Locale("en", "US"));
        // The null check keeps an existing lock if init runs again on the same instance.
        if (lock == null) {
            lock = new ReentrantLock();
        }
    }

    /**
     * Handles a configuration update or delete message and writes the response.
     */
    @Override
    public void service(HttpServletRequest request,
                        HttpServletResponse response)
            throws ServletException, IOException {

        Configuration configuration = null;
        Config config = null;
        RMException rmException = null;

        BufferedReader reader = request.getReader();
        RMConfigHelper helper = RMConfigHelper.getInstance();
        boolean update = false;
        
        try {

            configuration = helper.unMarshall(reader);

        } catch (Exception e) {

            // The message kind is not known yet, so invalid XML is answered with code 102, RM id 0
            // and an update-shaped response.
            log.error("Invalid XML:", e);
            rmException = new RMException(new Long(0), new Integer(102), RMWebUtil.getMessage("invalidXml"));
            setResponse(response, true, rmException);
            return;
        }
        config = configuration.getConfig();
        // A configuration with no Config element gets the same 102 reply as unparseable XML.
        if (config == null) {

            rmException = new RMException(new Long(0), new Integer(102), RMWebUtil.getMessage("invalidXml"));
 		    setResponse(response, true, rmException);
 		    return;
        }

        // Any Config that is not a ConfigUpdate is handled as a delete.
        update = config instanceof ConfigUpdate;

        RM configRM = config.getRm();

        // 0 means that no RM is configured. It stays 0 when RM_ID is absent or does not parse as a
        // long.
        long rmId = 0L;

        // RM_ID is stored from cp.getRm().getId(), so it is read back through toString and then
        // parsed.
        if (request.getSession().getServletContext().getAttribute("RM_ID") != null) {
            try {
                rmId = Long.parseLong(request.getSession().getServletContext().getAttribute("RM_ID").toString());
            } catch (NumberFormatException nfe) {
                //do nothing, RM is not configured
            }
        }

        try {
            if (update) {
                //If RM is not configured yet (rmId is 0), check that IP and Port of configRM match those of RMWeb; otherwise respond with an error.
                if (rmId == 0) {

                    // The incoming IP is trimmed and compared as a string with RM_WEB_IP_ADDRESS.
                    // The port is compared as an int with RM_WEB_PORT parsed from its string form.
                    // Both must match, and a null IP or port counts as a mismatch.
                    if (!(configRM.getIpAddress() != null		
                            && configRM.getIpAddress().trim().equals(
                            request.getSession().getServletContext()
                                    .getAttribute("RM_WEB_IP_ADDRESS"))
                            && configRM.getPort() != null && configRM
                            .getPort().intValue() == Integer.parseInt(request
                            .getSession().getServletContext().getAttribute(
                                    "RM_WEB_PORT").toString()))) {

                        // A mismatch gets code 105, carrying the RM id taken from the message.
                        setResponse(response, update,
                                new RMException(configRM.getId(),
                                        new Integer(105), RMWebUtil
                                        .getMessage("rmIPPortIncorrect")));
                    } else {

                        ConfigProcessor cp = new ConfigUpdateProcessor(
                                config.getSystemSettings(), config.getRm());
                        cp.process(response, lock);

                        // Storing RM_ID after the first configuration sends later messages through
                        // the id-matching branches below.
                        request.getSession().getServletContext().setAttribute(
                                "RM_ID", cp.getRm().getId());

                        updateMaintenanceWindowCache(request, cp.getRm());
                        
                        setResponse(response, update, new RMException(cp.getRm()
                                .getId(), new Integer(100), cp
                                .getSuccessMessage()));
                    }
                } else if (rmId != configRM.getId().longValue()
                        && !configRM.getForceReset()) {

                    // This branch is reached when an RM is already configured under another id and
                    // forceReset is off. The message names both the incoming id and the configured
                    // one.
                    Integer errorCode = null;
                    String msg = null;

                    if (rmId == 0) {

                        errorCode = new Integer(106);
                        msg = RMWebUtil.getMessage("rmNotConfigured");

                    } else {

                        errorCode = new Integer(106);
                        msg = RMWebUtil.getMessage("rmIdNotMatching", configRM
                                .getId(), rmId);
                    }

                    setResponse(response, update, new RMException(configRM
                            .getId(), errorCode, msg));
                } else {
                    // This branch is reached when the ids match or forceReset is set.
                    Session session = HibernateHelper.getInstance().getSession();
                    // With forceReset, the RM currently stored under rmId is loaded and deleted in
                    // its own transaction first. Its maintenance cache is left alone, because the
                    // update below replaces it.
                    if (configRM.getForceReset()) {
                        RM rm = (RM) session.get(RM.class, rmId);
                        session.beginTransaction();
                        ConfigProcessor cp = new ConfigDeleteProcessor(config
                                .getSystemSettings(), rm, true);
                        deleteRm(cp, request, response);
                        // The commit happens only if the transaction is still active after
                        // processing.
                        if (session.getTransaction().isActive())
                        	session.getTransaction().commit();
                    }                   
                    // A second transaction covers applying the incoming configuration as an
                    // update.
                    session.beginTransaction();
                    ConfigProcessor cp = new ConfigUpdateProcessor(config
                            .getSystemSettings(), config.getRm());
                    cp.process(response, lock);
                    
                    if (session.getTransaction().isActive())
                    	session.getTransaction().commit();

                    // RM_ID is set again, because a forced delete in deleteRm may have removed it.
                    request.getSession().getServletContext().setAttribute(
                            "RM_ID", cp.getRm().getId());

                    setResponse(response, update, new RMException(cp.getRm()
                            .getId(), new Integer(100), cp.getSuccessMessage()));
                    
                    updateMaintenanceWindowCache(request, cp.getRm());
                }

            } else //deleting
            {
                // A delete with no RM configured clears the maintenance cache and reports success,
                // code 100, with an empty message.
                if (rmId == 0) {

                	updateMaintenanceWindowCache(request, null);
                    
                    setResponse(response, update, new RMException(configRM
                            .getId(), new Integer(100), ""));

                } else if (rmId != configRM.getId().longValue()) {

                    // On a delete, an id mismatch gets code 101, while on an update it gets 106.
                    setResponse(response, update, new RMException(configRM
                            .getId(), new Integer(101), RMWebUtil.getMessage(
                            "rmIdNotMatching", configRM.getId(),
                            new Long(rmId))));
                } else {
                    // This constructor takes only two arguments; the forced-reset path above
                    // passes an extra true.
                    ConfigProcessor cp = new ConfigDeleteProcessor(config.getSystemSettings(), config.getRm());
                    deleteRm(cp, request, response);
                	updateMaintenanceWindowCache(request, null);
                    setResponse(response, update, new RMException(cp.getRm().getId(), new Integer(100), cp.getSuccessMessage()));
                }
            }
        } catch (RMException rex) {
            // An RMException from a processor is sent back unchanged, shaped as an update or
            // delete response to match the incoming message.
            setResponse(response, update, rex);
        }

    }

    /**
     * Caches the maintenance window in the servlet context only when the RM has a window with a
     * start time and a non-null, non-zero duration. Otherwise both keys are removed, so this
     * method always sets or clears the pair together. A null rm simply clears them.
     */
    private void updateMaintenanceWindowCache(HttpServletRequest request, RM rm)
    {
    	if (rm == null || rm.getMaintenanceWindow() == null || rm.getMaintenanceWindow().getStartTime() == null
    			|| rm.getMaintenanceWindow().getDuration() == null || rm.getMaintenanceWindow().getDuration().longValue() == 0)
    	{
    		request.getSession().getServletContext().removeAttribute("RM_MAINTENANTC_WINDOW_START");
            request.getSession().getServletContext().removeAttribute("RM_MAINTENANTC_WINDOW_DURATION");
            return;
    	}
    	
    	request.getSession().getServletContext().setAttribute(
                "RM_MAINTENANTC_WINDOW_START",
                rm.getMaintenanceWindow().getStartTime());
        request.getSession().getServletContext().setAttribute(
                "RM_MAINTENANTC_WINDOW_DURATION",
                rm.getMaintenanceWindow().getDuration());
    }
    
    /**
     * The id is read before processing so that the lookup afterwards checks the RM that was just
     * deleted. RM_ID is removed only when that lookup returns null or throws a RuntimeException.
     * If the RM still exists, RM_ID is kept.
     */
    private void deleteRm(ConfigProcessor cp, HttpServletRequest request, HttpServletResponse response) throws RMException  {
        long rmId = cp.getRm().getId();
        cp.process(response, lock);
        RM deletedRm = null;
        try {
            deletedRm = ConfigProcessor.getRM(rmId);        
        } catch (RuntimeException re) {
            //'rm not found' exception raised - RM deleted
        }
        if (deletedRm == null) {
            request.getSession().getServletContext().removeAttribute("RM_ID");
        }
    }
    
    /**
     * Marshals the response into a string and writes it as the complete body. Marshal, validation
     * and IO failures are only logged, so the client may get an empty or partial reply.
     */
    private void setResponse(HttpServletResponse response, boolean update,
            RMException rex) {

        try {

            ConfigurationResponse configurationResponse = constructResponse(
                    update, rex);

            StringWriter sw = new StringWriter();

            RMConfigHelper.getInstance().marshal(sw, configurationResponse);

            String responseXML = sw.toString();

            response.setContentType("text/html");
            // getBytes() uses the platform default charset. The content length is taken from this
            // same array, so it matches the bytes written.
            byte[] responseBytes = responseXML.getBytes();
            response.setContentLength(responseBytes.length);
            response.getOutputStream().write(responseBytes);
            response.getOutputStream().flush();
            response.getOutputStream().close();

        } catch (MarshalException mex) {

            log.error("Marshalling Exception:", mex);

        } catch (ValidationException vex) {

            log.error("Validation Exception:", vex);

        } catch (IOException iex) {

            log.error("IO Exception:", iex);

        }
    }

    /**
     * Builds the response in the update or delete form named by the flag, and puts the RMException
     * in the rm slot as the status (id, code, message).
     */
    private ConfigurationResponse constructResponse(boolean update,
            RMException rex) {

        ConfigurationResponse response = new ConfigurationResponse();

        ConfigResponse configResponse = null;

        if (update) {
            configResponse = new ConfigUpdateResponse();
            response.setConfigUpdateResponse((ConfigUpdateResponse) configResponse);
        } else {
            configResponse = new ConfigDeleteResponse();
            response.setConfigDeleteResponse((ConfigDeleteResponse) configResponse);
        }

        configResponse.setRm(rex);

        return response;
    }

}
