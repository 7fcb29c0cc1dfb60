/*
 * Answers a get-status command by loading the stored recording for the command's RM, pool and
 * asset id and returning that recording's status as the result code, with its state text appended
 * to the command. The RM check runs first; a missing asset id or recording gives 1413, and any
 * exception gives 1500.
 */
package com.sysavio.message.soMd;

import com.sysavio.tstv.rcsrminterface.model.GetStatus;
import com.sysavio.tstv.rcsrminterface.model.RCSRMInterfaceConstants;
import com.sysavio.tstv.rcsrminterface.model.Recording;
import com.sysavio.tstv.rcsrminterface.model.RecordingId;
import com.sysavio.tstv.rcsrminterface.model.RecordingInstance;
import com.sysavio.util.HibernateHelper;
import com.sysavio.util.RMWebUtil;

import javax.servlet.http.HttpServletResponse;

import org.hibernate.Session;

/**
 * Process a get status command that was found.
 */
public class GetStatusProcessor extends CommandProcessor {

	/**
	 * Process the get status command.
	 */
	public int process(RecordingInstance rec, HttpServletResponse resp) {
		GetStatus getStatus = (GetStatus)rec;
		Session session = HibernateHelper.getInstance().getSession();
		try {
			// A failed RM check returns 1500 with its error already written, but it is answered
			// here as 777.
			int code = checkRM(getStatus);
			if (code != 0)
				return 777;
			if (getStatus.getAssetId() == null) {
				writeError(getStatus, RMWebUtil.getMessage("GetStatusProcessor.0"), 
						RMWebUtil.getMessageUS("GetStatusProcessor.0"));
				return 1413;
			}
			RecordingId ri = new RecordingId(getStatus.getRmId(), getStatus.getPoolId(), getStatus.getAssetId());
			Recording recording = (Recording)session.get(Recording.class, ri);
			if (recording != null) {
				// Rereads the row so a cached status is not reported; a refresh failure reaches
				// the catch and gives 1500.
				session.refresh(recording);
			}
			if (recording != null) {
				RCSRMInterfaceConstants constants = new RCSRMInterfaceConstants();
				RCSRMInterfaceConstants.RecordingState rs = constants.new RecordingState();
				getStatus.appendErrorDescription(rs.getState(recording.getStatus()));
				// The stored status is the result code itself, so a recording in status 200
				// answers 200.
				return recording.getStatus();
			}
			writeError(getStatus, RMWebUtil.getMessage("GetStatusProcessor.1", getStatus.getAssetId(), 
					Long.valueOf(getStatus.getRmId()), Long.valueOf(getStatus.getPoolId())),
					RMWebUtil.getMessageUS("GetStatusProcessor.1", getStatus.getAssetId(), 
							Long.valueOf(getStatus.getRmId()), Long.valueOf(getStatus.getPoolId())));
			return 1413;
		} catch (Exception e) {
			writeError(getStatus, RMWebUtil.getMessage("GetStatusProcessor.2") + e.getMessage(),
					RMWebUtil.getMessageUS("GetStatusProcessor.2") + e.getMessage());
			return 1500;		
		}

	}


}
