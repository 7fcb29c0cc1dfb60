/*
 * Writes the licence counts as XML through the shared configuration helper, whose mapping sets the
 * element names; it keeps no state, so its one eager instance serves all callers.
 */
package com.sysavio.tstv.rcsrminterface.message.license.helper;

import com.sysavio.tstv.rcsrminterface.message.config.helper.RMConfigHelper;
import com.sysavio.tstv.rcsrminterface.message.license.RMLicenses;

import java.io.IOException;
import java.io.Writer;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

/**
 * Writes the licence counts as XML.
 */
public class RMLicenseHelper {
	private static RMLicenseHelper instance = new RMLicenseHelper();

	public static RMLicenseHelper getInstance() {
		return instance;
	}

	public void marshal(Writer writer, RMLicenses rmLicenses) throws MarshalException, ValidationException, IOException {
		RMConfigHelper.getInstance().marshal(writer, rmLicenses);
	}
}
