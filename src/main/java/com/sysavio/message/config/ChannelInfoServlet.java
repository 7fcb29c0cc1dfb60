/*
 * Answers any HTTP request with this web application's RM channel configuration as XML built by
 * ChannelInfoHelper. The RM id comes from the servlet context and the RM is loaded through
 * HibernateHelper. One pool of the RM's pool set is marshalled into a string that becomes the
 * response body. If there is no id, no RM row or no pool, the request ends with a 500 status and a
 * localized message instead.
 */
package com.sysavio.message.config;

import com.sysavio.tstv.rcsrminterface.message.config.helper.ChannelInfoHelper;
import com.sysavio.tstv.rcsrminterface.model.Pool;
import com.sysavio.tstv.rcsrminterface.model.RM;
import com.sysavio.util.HibernateHelper;
import com.sysavio.util.RMWebUtil;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

public class ChannelInfoServlet extends HttpServlet {

	@Override
	public void init() throws ServletException {
		super.init();
		
		
	}

    /**
     * Overriding service rather than doGet or doPost sends every HTTP method down this same path.
     */
    @Override
	protected void service(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		
    	long rmId = RMWebUtil.getRMID(req.getSession().getServletContext());
    	
		// An id of -1 is taken to mean that no RM is configured for this application.
		if (rmId == -1) {
			resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, RMWebUtil.getMessage("ChannelInfo.0"));
			return;
		}
		
		RM rm = (RM)HibernateHelper.getInstance().getOne(RM.class, rmId);
		
		if (rm == null) {
			resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, RMWebUtil.getMessage("ChannelInfo.1", rmId));
			return;
		}
		
		Set<Pool> poolSet = rm.getPoolSet();
		
		if (poolSet == null || poolSet.size() == 0) {
			resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, RMWebUtil.getMessage("ChannelInfo.2"));
			return;
		}
		
		// Only one pool is answered. When the set holds several pools, the one returned follows
		// the set's iteration order.
		Pool pool = poolSet.iterator().next();
		
		StringWriter sw = new StringWriter();
		
		ChannelInfoHelper helper = ChannelInfoHelper.getInstance();
		try {
			helper.marshal(sw, pool);
			
			String responseXML = sw.toString();
			
			resp.setContentType("text/html");
			// The length is the byte count of what is written, in the same charset.
			byte[] responseBytes = responseXML.getBytes();
			resp.setContentLength(responseBytes.length);
			resp.getOutputStream().write(responseBytes);
			resp.getOutputStream().flush();
			resp.getOutputStream().close();
		} catch (MarshalException e) {
			// Marshal and validation errors are printed and answered with an error status.
			e.printStackTrace();
			resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, RMWebUtil.getMessage("internalSystemError"));
		} catch (ValidationException e) {
			e.printStackTrace();
			resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, RMWebUtil.getMessage("internalSystemError"));
		}
		
		
	}

	
}
