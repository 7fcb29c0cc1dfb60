package com.sysavio.message.soMd;

import com.sysavio.tstv.rcsrminterface.model.Delete;
import com.sysavio.tstv.rcsrminterface.model.Recording;
import com.sysavio.tstv.rcsrminterface.model.RecordingId;
import com.sysavio.tstv.rcsrminterface.model.RecordingInstance;
import com.sysavio.tstv.rcsrminterface.model.RecordingRequestCommand;
import com.sysavio.util.HibernateHelper;
import com.sysavio.util.RMWebUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Calendar;

import javax.servlet.http.HttpServletResponse;

import org.hibernate.Session;
import org.hibernate.jdbc.Work;

/**
 * Process a delete command that was found.
 */
public class DeleteProcessor extends CommandProcessor {

	/**
	 * Process the delete command.
	 */
	public int process(RecordingInstance rec, HttpServletResponse resp) {
		Delete delete = (Delete)rec;
		Session session = HibernateHelper.getInstance().getSession();
		try {
			// Any checkRM failure is reported as 777 instead of checkRM's own code. The error text
			// is already on the instance.
			int code = checkRM(delete);
			if (code != 0)
				return 777;
			if (delete.getAssetId() == null) {
				writeError(delete, RMWebUtil.getMessage("DeleteProcessor.0"), 
						RMWebUtil.getMessageUS("DeleteProcessor.0"));
				return 1413;
			}
			// we must refresh it so we don't get the cached object from the hibernate cache.
			RecordingId ri = new RecordingId(delete.getRmId(), delete.getPoolId(), delete.getAssetId());
			// The key is the RM id, pool id and asset id together.
			Recording recording = (Recording)session.get(Recording.class, ri);
			if (recording != null) {
				// If refresh fails, the recording is handled as not found and answered with 1413.
				try {
					session.refresh(recording);
				}catch (Throwable t) {
					recording = null;
				}
			}
			if (recording != null) {
				// Status checks come before command checks, so a status of 300 or 201 wins over
				// any pending command.
				if (recording.getStatus() == 300) {
					writeError(delete, RMWebUtil.getMessage("DeleteProcessor.1"), 
							RMWebUtil.getMessageUS("DeleteProcessor.1"));
					return 1452;
				}else if (recording.getStatus() == 201) {
					writeError(delete, RMWebUtil.getMessage("DeleteProcessor.2"), 
							RMWebUtil.getMessageUS("DeleteProcessor.2"));
					return 1411;
				}else if (recording.getCommand() > RecordingRequestCommand.Locked.intValue()) {
					if (recording.getCommand() == 700) {
						writeError(delete, RMWebUtil.getMessage("DeleteProcessor.3"), 
								RMWebUtil.getMessageUS("DeleteProcessor.3"));
						return 1415;
					}
					writeError(delete, RMWebUtil.getMessage("DeleteProcessor.4"), 
							RMWebUtil.getMessageUS("DeleteProcessor.4"));
					return 1415;
				}else if (recording.getStatus() == 200 &&
						recording.getCommand() == RecordingRequestCommand.Schedule.intValue()) {
					// remove the recording rows directly through JDBC.
					final Recording recc = recording;
					// The rows are removed at once instead of the command being marked. The four
					// deletes run with auto-commit off and commit or roll back together.
					session.doWork(new Work() {
						public void execute(Connection conn) throws SQLException {
							deleteRecording(conn, recc);
						}
					});	
					// Closing drops the session cache, which may still hold the Recording just
					// deleted through JDBC.
					session.close();
					session = HibernateHelper.getInstance().getSession();
					return HttpServletResponse.SC_OK;
				}
				// in all other cases its just delete so set the command.
				recording.setUpdateDate(Calendar.getInstance(recording.getRecordStartTime().getTimeZone()));
				recording.setCommand(RecordingRequestCommand.Delete.intValue());
				update(recording);
				return HttpServletResponse.SC_OK;
			}
			writeError(delete, RMWebUtil.getMessage("DeleteProcessor.5", delete.getAssetId(), 
					Long.valueOf(delete.getRmId()), Long.valueOf(delete.getPoolId())),
					RMWebUtil.getMessageUS("DeleteProcessor.5", delete.getAssetId(), 
							Long.valueOf(delete.getRmId()), Long.valueOf(delete.getPoolId())));
			return 1413;
		} catch (Exception e) {
			writeError(delete, RMWebUtil.getMessage("DeleteProcessor.6") + e.getMessage(),
					RMWebUtil.getMessageUS("DeleteProcessor.6") + e.getMessage());
			// An Oracle ORA-00060 (deadlock) in the cause returns 1415, the same code as the
			// pending-command rejections.
			if (e.getCause() != null && e.getCause().getMessage() != null
					&& e.getCause().getMessage().indexOf("ORA-00060:") > -1)
				return 1415;
			return 1500;		
		}
	}
	
	/**
	 * Delete a recording in a JDBC manner. This is started from Hibernate.
	 * @param conn the connection.
	 * @param recording the recording to delete.
	 * @throws SQLException if something goes wrong.
	 */
	private void deleteRecording(Connection conn, Recording recording) throws SQLException {
		PreparedStatement stmt1 = null;
		PreparedStatement stmt2 = null;
		PreparedStatement stmt3 = null;
		PreparedStatement stmt4 = null;
		try {
			conn.setAutoCommit(false);
			String sqlAppend = " WHERE RM_ID = ? AND POOL_ID = ? AND ASSET_ID = ?";
			// Three tables keyed by the same ids are cleared before RECORDING itself.
			String sql = "DELETE FROM RTI_PROVISION"+sqlAppend;
			stmt1 = conn.prepareStatement(sql);
			stmt1.setLong(1, recording.getRmId());
			stmt1.setLong(2, recording.getPoolId());
			stmt1.setString(3, recording.getAssetId()); 
			stmt1.execute();
			
			sql = "DELETE FROM RTC_RECORDING"+sqlAppend;
			stmt2 = conn.prepareStatement(sql);
			stmt2.setLong(1, recording.getRmId());
			stmt2.setLong(2, recording.getPoolId());
			stmt2.setString(3, recording.getAssetId()); 
			stmt2.execute();
			
			sql = "DELETE FROM TRIAL_USE_FIELDS"+sqlAppend;
			stmt3 = conn.prepareStatement(sql);
			stmt3.setLong(1, recording.getRmId());
			stmt3.setLong(2, recording.getPoolId());
			stmt3.setString(3, recording.getAssetId()); 
			stmt3.execute();
			
			sql = "DELETE FROM RECORDING"+sqlAppend;
			stmt4 = conn.prepareStatement(sql);
			stmt4.setLong(1, recording.getRmId());
			stmt4.setLong(2, recording.getPoolId());
			stmt4.setString(3, recording.getAssetId()); 
			stmt4.execute();
			
			conn.commit();
		}catch (SQLException sqe) {
			// undo the deletes that went through, so none is left pending on the connection
			conn.rollback();
			throw sqe;
		}finally {
			// don't throw but close the resources.
			if (stmt1 != null) {
				try {
					stmt1.close();
				}catch (SQLException seq) {;}
			}
			if (stmt2 != null) {
				try {
					stmt2.close();
				}catch (SQLException seq) {;}
			}
			if (stmt3 != null) {
				try {
					stmt3.close();
				}catch (SQLException seq) {;}
			}
			if (stmt4 != null) {
				try {
					stmt4.close();
				}catch (SQLException seq) {;}
			}
		}
	}

}
