package com.sysavio.message.soMd;

import com.sysavio.tstv.rcsrminterface.model.RCSRMInterfaceConstants;
import com.sysavio.tstv.rcsrminterface.model.Recording;
import com.sysavio.tstv.rcsrminterface.model.RecordingId;
import com.sysavio.tstv.rcsrminterface.model.RecordingInstance;
import com.sysavio.tstv.rcsrminterface.model.RecordingRequestCommand;
import com.sysavio.tstv.rcsrminterface.model.Stop;
import com.sysavio.util.HibernateHelper;
import com.sysavio.util.RMWebUtil;

import java.util.Calendar;

import javax.servlet.http.HttpServletResponse;

import org.hibernate.Session;

/**
 * This class is used to process a request to stop a recording.
 */
public class StopProcessor extends CommandProcessor
{
    /**
     * Processes an incoming stop request document.
     */
    @Override
    public int process(RecordingInstance rec, HttpServletResponse resp)
    {
        // Only Stop instances reach here. This cast is outside the try, so a wrong type is not
        // turned into 1500.
        Stop stop = (Stop)rec;
        Session session = HibernateHelper.getInstance().getSession();
        try
        {
            if (stop.getAssetId() == null)
            {
                // We can't process this, we don't have an assetID
                writeError(stop, RMWebUtil.getMessage("StopProcessor.0"), RMWebUtil.getMessageUS("StopProcessor.0"));
                return 1413;
            }
            // Try to make sure the pool belongs to our RM, and the RM status is good
            if (checkRM(stop) != 0)
            {
                // Any nonzero result from checkRM becomes 777.
                return 777;
            }
            RecordingId ri = new RecordingId(stop.getRmId(), stop.getPoolId(), stop.getAssetId());
            Recording recording = (Recording)session.get(Recording.class, ri);
            // Reload it right now, so that we can be sure the cache is current
            if (recording != null)
            {
                session.refresh(recording);
            }
            if (recording != null)
            {
                // 1452 here is logged by RecordingRequestProcessor as an already processed delete
                // (status 510).
                if (recording.getStatus() == 300)
                {
                    writeError(stop, RMWebUtil.getMessage("StopProcessor.1"), RMWebUtil.getMessageUS("StopProcessor.1"));
                    return 1452;
                }
                else if (recording.getStatus() == 201)
                {
                    // It's already been sent to the RTC, we can't process this request.
                    writeError(stop, RMWebUtil.getMessage("StopProcessor.2"), RMWebUtil.getMessageUS("StopProcessor.2"));
                    return 1411;
                }
                // Status checks run before command checks. Only a command from Processed through
                // Locked inclusive reaches the stop update below; above Locked always gives 1415,
                // whatever the message.
                if (recording.getCommand() > RecordingRequestCommand.Locked.intValue())
                {
                    // It's already been processed, it's in command processing
                    if (recording.getCommand() == 700)
                    {
                        writeError(stop, RMWebUtil.getMessage("StopProcessor.3"), RMWebUtil.getMessageUS("StopProcessor.3"));
                        return 1415;
                    }
                    else
                    {
                        writeError(stop, RMWebUtil.getMessage("StopProcessor.4"), RMWebUtil.getMessageUS("StopProcessor.4"));
                        return 1415;
                    }
                }
                else if (recording.getCommand() < RecordingRequestCommand.Processed.intValue())
                {
                   // Let's see if we need to check the recording status
                   int status = recording.getStatus();
                   // Below Processed: an active recording gives 1415, any other status 1412.
                   if (RCSRMInterfaceConstants.isRecordingActive(status))
                   {
                       writeError(stop, RMWebUtil.getMessage("StopProcessor.5"), RMWebUtil.getMessageUS("StopProcessor.5"));
                        return 1415;
                   }
                   else
                   {
                        writeError(stop, RMWebUtil.getMessage("StopProcessor.6"), RMWebUtil.getMessageUS("StopProcessor.6"));
                        return 1412;
                   }
                }
                // Needs a record start time; a null one throws and is answered with 1500.
                recording.setUpdateDate(Calendar.getInstance(recording.getRecordStartTime().getTimeZone()));
                recording.setCommand(RecordingRequestCommand.Stop.intValue());
                // Marks that a stop or extend has been applied to this recording.
                recording.setExtendStopApplied(true);
                update(recording);
                return HttpServletResponse.SC_OK;
            }
            else
            {
                writeError(stop, RMWebUtil.getMessage("StopProcessor.7", stop.getAssetId(), stop.getRmId(), stop.getPoolId()),
                        RMWebUtil.getMessageUS("StopProcessor.7", stop.getAssetId(), stop.getRmId(), stop.getPoolId()));
                // A missing row gets the same code, 1413, as a missing asset id.
                return 1413;
            }
        }
        catch(Exception e)
        {
            // Any exception becomes 1500, with the exception message appended to the error text.
            writeError(stop, RMWebUtil.getMessage("StopProcessor.8") + e.getMessage(), RMWebUtil.getMessageUS("StopProcessor.8") + e.getMessage());
            return 1500;
        }
    }
}
