/*
 * Writes an RM status answer as XML through the shared configuration helper, whose mapping decides
 * how code, description and RM appear.
 */
package com.sysavio.tstv.rcsrminterface.message.status.helper;

import com.sysavio.tstv.rcsrminterface.message.config.helper.RMConfigHelper;
import com.sysavio.tstv.rcsrminterface.message.status.RMStatusResponse;

import java.io.IOException;
import java.io.Writer;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

/**
 * Writes the RM status answer as XML.
 */
public class RMStatusResponseHelper {
	private static RMStatusResponseHelper instance = new RMStatusResponseHelper();

	public static RMStatusResponseHelper getInstance() {
		return instance;
	}

	/**
	 * The first call here initialises that helper, so a mapping load failure would surface on this
	 * path.
	 */
	public void marshal(Writer writer, RMStatusResponse response) throws MarshalException, ValidationException, IOException {
		RMConfigHelper.getInstance().marshal(writer, response);
	}
}
