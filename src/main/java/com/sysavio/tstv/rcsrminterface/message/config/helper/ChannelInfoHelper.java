/*
 * Writes a pool as XML by passing it to the shared configuration helper, whose mapping sets the
 * element shape.
 */
package com.sysavio.tstv.rcsrminterface.message.config.helper;

import com.sysavio.tstv.rcsrminterface.model.Pool;

import java.io.IOException;
import java.io.Writer;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

/**
 * Writes a pool with its channels as XML.
 */
public class ChannelInfoHelper {
	private static ChannelInfoHelper instance = new ChannelInfoHelper();

	public static ChannelInfoHelper getInstance() {
		return instance;
	}

	/**
	 * The first call initialises that helper, so a failure to load its mapping first shows up
	 * here.
	 */
	public void marshal(Writer writer, Pool pool) throws MarshalException, ValidationException, IOException {
		RMConfigHelper.getInstance().marshal(writer, pool);
	}
}
