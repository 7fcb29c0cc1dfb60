package com.sysavio.message.soMd;

import com.sysavio.tstv.rcsrminterface.model.RecordingInstance;

import javax.servlet.http.HttpServletResponse;

/**
 * This class is used to process a status message.
 */
public class StatusProcessor extends CommandProcessor
{
    /**
     * Processes an incoming status document.
     */
    @Override
    public int process(RecordingInstance rec, HttpServletResponse resp)
    {
        // There is nothing to do here
        return 0;
    }
}
