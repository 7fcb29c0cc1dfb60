package com.sysavio.message.soMd;

import com.sysavio.tstv.rcsrminterface.message.recordingrequest.helper.RecordingRequestHelper;
import com.sysavio.tstv.rcsrminterface.model.DeleteRequest;
import com.sysavio.tstv.rcsrminterface.model.DeleteResponse;
import com.sysavio.tstv.rcsrminterface.model.GetStatusRequest;
import com.sysavio.tstv.rcsrminterface.model.GetStatusResponse;
import com.sysavio.tstv.rcsrminterface.model.RM;
import com.sysavio.tstv.rcsrminterface.model.RecordingInstance;
import com.sysavio.tstv.rcsrminterface.model.RecordingRequest;
import com.sysavio.tstv.rcsrminterface.model.RecordingResponse;
import com.sysavio.tstv.rcsrminterface.model.RecordingResponseInstance;
import com.sysavio.tstv.rcsrminterface.model.ScheduleRequest;
import com.sysavio.tstv.rcsrminterface.model.ScheduleResponse;
import com.sysavio.tstv.rcsrminterface.model.StatusRequest;
import com.sysavio.tstv.rcsrminterface.model.StatusResponse;
import com.sysavio.tstv.rcsrminterface.model.StopRequest;
import com.sysavio.tstv.rcsrminterface.model.StopResponse;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

/**
 * @description
 * Servlet to control the various requests over http from the SO.
 * Its all sent in the same format so the servlet is in charge of 
 * unmarshalling it so it knows which processor to send it to.
*/
public class RecordingRequestController extends HttpServlet  {

	private static final long serialVersionUID = 3608341444023346890L;
	private static final int INVALID_REQUEST_FORMAT = 400;
	private static final Log log = LogFactory.getLog(RecordingRequestController.class);

	/**
	 * initialize...
	 */
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
	}
	
	@SuppressWarnings("unchecked")
	protected void service(HttpServletRequest req, HttpServletResponse resp) 
				throws ServletException, IOException {
		Reader reader = null;
		StringBuffer inputXml = new StringBuffer();
		Enumeration<String> paramNames = req.getParameterNames();
		boolean mcaPresent = false;
		while (paramNames.hasMoreElements() && mcaPresent == false) {
			String param = paramNames.nextElement();
			// A raw XML body posted as form data is split by the container at each '&' and then at
			// the first '=', so the XML shows up as a parameter name. The name and first value are
			// rejoined with '=', and every later parameter is appended after an '&', with '=' and
			// its value only when it has one, consuming the rest of the names.
			if (param.startsWith("<?xml") || param.startsWith("<? xml")){
				inputXml.append(param);
				inputXml.append("=").append(req.getParameterValues(param)[0]);
				while (paramNames.hasMoreElements()){
					param = paramNames.nextElement();
					inputXml.append("&").append(param);
					if (req.getParameterValues(param)[0].length() > 0)
						inputXml.append("=").append(req.getParameterValues(param)[0]);
				}	
			}
			// A "data" parameter carries the whole document as its value. Only its first value is
			// used.
			if (param.equalsIgnoreCase("data")){
				inputXml.append(req.getParameterValues(param)[0]);
			}
		}
		// If neither form is present, the request body is read directly.
		if (inputXml.length() == 0){
			reader = req.getReader();
		}else{
			reader = new StringReader(inputXml.toString());
		}
		RecordingRequestHelper helper = RecordingRequestHelper.getInstance();
		// unmarshal the request...
		RecordingRequest recReq = null;
		try {
			recReq = helper.unMarshallRequest(reader);
		}catch (Exception exp) {
			log.error("Invalid Request:", exp);
			// Any unmarshal error answers the whole request with HTTP 400 and no per-instance
			// results.
			resp.sendError(INVALID_REQUEST_FORMAT);
			return;
		}
		List<RecordingInstance> recs = recReq.getRecordingInstances();
		List<RecordingResponseInstance> recResps = new ArrayList<RecordingResponseInstance>();
		// Stays 0 if the context attribute is missing or not numeric. Every instance with a
		// nonzero RM id then fails with 1451.
		long rmId = 0;
		if (req.getSession().getServletContext().getAttribute("RM_ID") != null) {
			try {
				rmId = Long.parseLong(req.getSession().getServletContext().getAttribute("RM_ID").toString());
			}catch (NumberFormatException nfe) {;}
		}
		// process each recording and determine that success/fail..
		for (RecordingInstance rec : recs) {
			int result = 0;
			// make certain that the RM that is being sent this request matches the rm_id that sent it it 
			// is not for some other RM.
			if (rmId != rec.getRmId()) {
				result = 1451;
				rec.appendErrorDescription("RM Id from Recording Request indicates this request is not for this RM");
			}else {
				// check if it is in maintenance period for this RM.
				Object mwst = req.getSession().getServletContext().getAttribute("RM_MAINTENANTC_WINDOW_START");
				Object mwd = req.getSession().getServletContext().getAttribute("RM_MAINTENANTC_WINDOW_DURATION");
				// Both attributes must be present. They are expected as a Calendar and a Long,
				// otherwise the cast throws.
				if (mwst != null && mwd != null && RM.isInMaintenanceWindow((Calendar)mwst, (Long)mwd)) {
					result = 778;
					rec.appendErrorDescription("RM is Down for Maintenance. Recording request can not be accepted.");
				}else {
					// ok to process it so process it...
					result = RecordingRequestProcessor.process(rec, resp);
				}
			}
			// One response entry per instance, in request order. It carries any error text the
			// checks or processors appended.
			RecordingResponseInstance recResp = new RecordingResponseInstance();
			recResp.setAssetId(rec.getAssetId());
			recResp.setRmId(rec.getRmId());
			recResp.setPoolId(rec.getPoolId());
			recResp.setCode(result);
			recResp.setErrorDescription(rec.getErrorDescription());
			recResps.add(recResp);
		}
		// create the response and send it back...
		Object o = null;
		// The response type mirrors the request type, and all instance results go into this one
		// response.
		if (recReq instanceof ScheduleRequest) {
			o = new ScheduleResponse();
		}else if (recReq instanceof DeleteRequest) {
			o = new DeleteResponse();
		}else if (recReq instanceof StopRequest) {
			o = new StopResponse();
		}else if (recReq instanceof GetStatusRequest) {
			o = new GetStatusResponse();
		}else if (recReq instanceof StatusRequest) {
			o = new StatusResponse();
		}
		((RecordingResponse)o).setRecordingResponseInstances(recResps);
		StringWriter sw = null;
		String responseStr = "";
		try {
			sw = new StringWriter();
			helper.marshal(sw, o);
			responseStr += sw.toString();
		}catch (MarshalException e) {
			// On a marshal or validation failure, the exception message is sent as the body in
			// place of XML.
			responseStr = e.getMessage();
		}catch (ValidationException e) {
			responseStr = e.getMessage();
		}finally {
			if (sw != null)
				sw.close();
		}
		resp.setHeader("content-type", "text/xml");
		resp.setContentLength(responseStr.length());
		resp.getWriter().write(responseStr);
		resp.getWriter().close();
	}

}
