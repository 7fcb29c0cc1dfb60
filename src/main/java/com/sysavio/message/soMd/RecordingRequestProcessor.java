/*
 * Dispatches an incoming recording document to a command processor chosen by its runtime type and
 * returns that processor's result code. For schedule, stop and delete documents it then writes a
 * row to the recording log. process picks the processor and, for those three, sets its command
 * field, and its finally block calls logRecord even when the processor throws. logRecord opens a
 * transaction on the Hibernate session from HibernateHelper, looks up the stored recording by
 * rmId, poolId and assetId, and derives a localized message and a status code. insertRecordingLog
 * saves the row before commit, and the session is left open for the caller to close.
 */
package com.sysavio.message.soMd;

import com.sysavio.tstv.rcsrminterface.model.Delete;
import com.sysavio.tstv.rcsrminterface.model.GetStatus;
import com.sysavio.tstv.rcsrminterface.model.Recording;
import com.sysavio.tstv.rcsrminterface.model.RecordingId;
import com.sysavio.tstv.rcsrminterface.model.RecordingInstance;
import com.sysavio.tstv.rcsrminterface.model.RecordingLog;
import com.sysavio.tstv.rcsrminterface.model.RecordingRequestCommand;
import com.sysavio.tstv.rcsrminterface.model.Schedule;
import com.sysavio.tstv.rcsrminterface.model.Status;
import com.sysavio.tstv.rcsrminterface.model.Stop;
import com.sysavio.util.HibernateHelper;
import com.sysavio.util.RMWebUtil;

import java.util.Calendar;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

/**
 * This class is used to process a recording request, whether it's a command
 * to schedule, delete, stop or query a recording.
 *
 */
public class RecordingRequestProcessor
{
    // We will always use the US locale for the logs.
    static final Log logger = LogFactory.getLog(RecordingRequestProcessor.class);

    /**
     * Processes an incoming recording reqest document.
     */
    public static int process(RecordingInstance rec, HttpServletResponse resp)
    {
        // Stays 0 if the processor throws, so the finally block then logs a failed outcome
        // (message key 3) with result 0.
        int retVal = 0;
        CommandProcessor commandProcessor = null;
        try
        {
            if (rec instanceof Schedule)
            {
                commandProcessor = new ScheduleProcessor();
                commandProcessor.command = RecordingRequestCommand.Schedule.intValue();
            }
            else if (rec instanceof Delete)
            {
                commandProcessor = new DeleteProcessor();
                commandProcessor.command = RecordingRequestCommand.Delete.intValue();
            }
            else if (rec instanceof GetStatus)
            {
                // GetStatus and Status processors get no command value, and the finally block
                // writes no log row for them.
                commandProcessor = new GetStatusProcessor();
            }
            else if (rec instanceof Stop)
            {
                commandProcessor = new StopProcessor();
                commandProcessor.command = RecordingRequestCommand.Stop.intValue();
            }
            else if (rec instanceof Status)
            {
                commandProcessor = new StatusProcessor();
            }
            else
            {
                // Unknown types get the error appended to the document in the current locale and
                // logged in US English. They return 1410, and because commandProcessor is still
                // null the finally block logs nothing.
                rec.appendErrorDescription(RMWebUtil.getMessage("RecordingRequestProcessor.0", rec.getClass().getName()));
                logger.error(RMWebUtil.getMessageUS("RecordingRequestProcessor.0", rec.getClass().getName()));
                retVal = 1410;
                return retVal;
            }
            retVal = commandProcessor.process(rec, resp);
        }
        finally
        {
            // Now let's log the results to the recording log table
            if (commandProcessor != null)
            {
                // Schedule and stop pass isDelete false, while delete passes true so that a delete
                // of a missing recording is logged with status 300.
                if (commandProcessor instanceof ScheduleProcessor || commandProcessor instanceof StopProcessor)
                {
                    logRecord(rec, retVal, false, commandProcessor.command);
                }
                else if (commandProcessor instanceof DeleteProcessor)
                {
                    logRecord(rec, retVal, true, commandProcessor.command);
                }
            }
        }
        return retVal;
    }

    /**
     * Turns a command value into a fixed English name for the log message; an unmatched value such
     * as 0 yields "Unknown command - 0".
     */
    private static String getCommandString(int commandValue)
    {
        if (commandValue == RecordingRequestCommand.Schedule.intValue())
        {
            return "Schedule";
        }
        else if (commandValue == RecordingRequestCommand.Extend.intValue())
        {
            return "Extend";
        }
        else if (commandValue == RecordingRequestCommand.Cancel.intValue())
        {
            return "Cancel";
        }
        else if (commandValue == RecordingRequestCommand.Delete.intValue())
        {
            return "Delete";
        }
        else if (commandValue == RecordingRequestCommand.Stop.intValue())
        {
            return "Stop";
        }
        return "Unknown command - " + commandValue;
    }

    private static void logRecord(RecordingInstance recInst, int retVal, boolean isDelete, int command)
    {
        // The transaction is started before the try so that the catch block always has one to roll
        // back.
        Session session = HibernateHelper.getInstance().getSession();
        session.beginTransaction();
        boolean alreadyProcessed = false;
        try
        {
            String message = "";
            // The stored recording may be null; that only blanks the "for <command>" phrase in the
            // message and changes the status chosen below.
            Recording rec = (Recording)session.get(Recording.class, new RecordingId(recInst.getRmId(), recInst.getPoolId(), recInst.getAssetId()));
            if (retVal == HttpServletResponse.SC_OK)
            {
                message = RMWebUtil.getMessage("RecordingRequestProcessor.1", (rec == null ? "" : RMWebUtil.getMessage("RecordingRequestProcessor.for") + getCommandString(command)), 
                        recInst.getRmId(), recInst.getPoolId(), recInst.getAssetId());
            }
            else if (retVal == 1452)
            {
                // A 1452 result forces both flags, so status becomes 300 when no recording is
                // stored and 510 when one is.
                isDelete = true;
                alreadyProcessed = true;
                message = RMWebUtil.getMessage("RecordingRequestProcessor.2", recInst.getRmId(), recInst.getPoolId(), recInst.getAssetId(), recInst.getErrorDescription());
            }
            else
            {
                message = RMWebUtil.getMessage("RecordingRequestProcessor.3", (rec == null ? "" : RMWebUtil.getMessage("RecordingRequestProcessor.for") + getCommandString(command)), 
                        recInst.getRmId(), recInst.getPoolId(), recInst.getAssetId(), recInst.getErrorDescription());
            }
            // Worked cases: rec null with Schedule returning 1412 gives 599; rec null with result
            // 200 gives 0; rec present with result 1452 gives 510; rec present otherwise copies
            // the stored recording status.
            int status = 0;
            if (rec == null)
            {
                if (isDelete)
                {
                    status = 300;
                }
                else if (retVal == 1412)
                {
                    status = 599;
                }
            }
            else if (alreadyProcessed)
            {
                status = 510;
            }
            else
            {
                status = rec.getStatus();
            }
            insertRecordingLog(recInst.getRmId(), recInst.getPoolId(), recInst.getAssetId(), status, message, session);
            session.getTransaction().commit();
        }
        catch(Exception e)
        {
            // Suppress the error if we can't save it
            session.getTransaction().rollback();
            // The failure is only logged and not rethrown, so process still returns the
            // processor's result to its caller.
            logger.error(RMWebUtil.getMessageUS("RecordingRequestProcessor.4"), e);
        }
        // Do not end the HibernateSession here, it will be closed by the calling function.
    }

    private static void insertRecordingLog(long rmId, long poolId, String assetId, int status, String statusMessage, Session session)
    {
        RecordingLog recLog = new RecordingLog();
        recLog.setAssetId(assetId);
        recLog.setRmId(rmId);
        recLog.setPoolId(poolId);
        recLog.setStatusCode(status);
        recLog.setStatusMessage(statusMessage);
        // The create date is the current time in the JVM default time zone.
        recLog.setCreateDate(Calendar.getInstance());
        session.save(recLog);
    }
}
