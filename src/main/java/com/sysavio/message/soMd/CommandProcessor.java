package com.sysavio.message.soMd;

import com.sysavio.tstv.rcsrminterface.model.RM;
import com.sysavio.tstv.rcsrminterface.model.RMStatus;
import com.sysavio.tstv.rcsrminterface.model.RecordingInstance;
import com.sysavio.util.HibernateHelper;
import com.sysavio.util.RMWebUtil;

import java.util.Calendar;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

/**
 * All commands have 3 things in common; a result code, a RM that it applies to and a timestamp so
 * make those things common in this base class.
 */
public abstract class CommandProcessor {

	protected static final String VOD_MODE = "VOD";
	protected static final Log logger = LogFactory.getLog(RecordingRequestProcessor.class);
	/**
	 * Set by checkRM as a side effect for subclasses to read. They keep the values from the last
	 * checkRM call on this instance.
	 */
	protected Calendar lockoutTime = null;
	protected String rmType = null;
	protected int command = -1;

	// constants for asset types
	protected static final String PACKAGE_ASSET_STRING = "Package";
	protected static final String TITLE_ASSET_STRING = "Title";
	protected static final String MOVIE_ASSET_STRING = "Movie";
	protected static final String POSTER_ASSET_STRING = "Poster";
	
	
	/**
	 * Process the command...
	 * @param rec record to be processed.
	 * @param resp http response
	 * @return the result
	 */
	public abstract int process(RecordingInstance rec, HttpServletResponse resp);
	
	/**
	 * Write a error message to the recording instance and to the log file.
	 * @param rec the recording to post the error to.
	 * @param errStr the error message to write.
	 * @param errStrUS the error message in US english.
	 */
	protected void writeError(RecordingInstance rec, String errStr, String errStrUS) {
		rec.appendErrorDescription(errStr);
		logger.error(errStrUS);
	}
	
	/**
	 * Check whether or not the RM is configured, up and has reported its status recently.
	 * @param rec the recording that needs to be checked.
	 * @return the result being: 0 process, 1500 otherwise.
	 */
	protected int checkRM(RecordingInstance rec) {
		// A missing RM row fails before any status check. The error names the requested RM id.
		RM rm = (RM)HibernateHelper.getInstance().getOne(RM.class, rec.getRmId());
		if (rm == null) {
			writeError(rec, RMWebUtil.getMessage("CommandProcessor.RMNotConfigured", Long.valueOf(rec.getRmId())),
					RMWebUtil.getMessageUS("CommandProcessor.RMNotConfigured", Long.valueOf(rec.getRmId())));
			return 1500;
		}
		// Refresh so the state and timestamp come from the database, not from a copy cached in the
		// session.
		HibernateHelper.getInstance().getSession().refresh(rm);
		rmType = rm.getRmType();
		int interval = rm.getScheduleReaderInterval().intValue();
		lockoutTime = Calendar.getInstance();
		// the status must have been updated within the reader interval plus 30 seconds
		lockoutTime.setTimeInMillis(System.currentTimeMillis() - ((interval * 1000) + 30000));
		// A null state or a null update time is treated the same as down.
		if (rm.getOperationalState() == null ||
			rm.getStatusUpdate() == null ||
			rm.getOperationalState() != RMStatus.Up ||
			rm.getStatusUpdate().before(lockoutTime)) {

			writeError(rec, RMWebUtil.getMessage("CommandProcessor.RMDown"),
					RMWebUtil.getMessageUS("CommandProcessor.RMDown"));
			return 1500;
		}
		return 0;
	}
	

	/**
	 * Update the object.
	 * @param obj the object to be updated
	 * @return always 0; a failure is thrown
	 */
	protected int update(Object obj) {
		// Runs its own transaction on the shared session. A failure is logged, rolled back and
		// rethrown, as a failed commit is, so the caller answers it as an error.
		Session session = HibernateHelper.getInstance().getSession();
		session.beginTransaction();
		try {
			session.saveOrUpdate(obj);
		} catch (Exception exp) {
			logger.error("Could not save..... " + obj, exp);
			session.getTransaction().rollback();
			throw exp;
		}
		session.getTransaction().commit();

		return 0;
	}
	
	/**
	 * Delete an object.
	 * @param obj the object to be deleted
	 */
	protected void delete(Object obj) {
		// Same pattern as update: a failed delete is logged, rolled back and rethrown to the
		// caller.
		Session session = HibernateHelper.getInstance().getSession();
		session.beginTransaction();
		try {
			session.delete(obj);
		} catch (Exception exp) {
			logger.error("Could not delete..... " + obj, exp);
			session.getTransaction().rollback();
			throw exp;
		}
		session.getTransaction().commit();
	}
}
