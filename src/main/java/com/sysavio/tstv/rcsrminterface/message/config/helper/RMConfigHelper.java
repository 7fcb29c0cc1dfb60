/*
 * Loads one Castor mapping from a resource beside the class into a shared context when the class
 * is first used, then reads Configuration XML and writes any mapped object. Each call builds its
 * own unmarshaller or marshaller from that context, and the licence, status and channel info
 * helpers all write through marshal.
 */
package com.sysavio.tstv.rcsrminterface.message.config.helper;

import com.sysavio.tstv.rcsrminterface.message.config.Configuration;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.XMLContext;
import org.xml.sax.InputSource;

/**
 * Reads and writes the configuration, channel info, licence and status XML through one Castor
 * mapping, config-mapping.xml beside this class.
 */
public class RMConfigHelper {
	private static RMConfigHelper instance = new RMConfigHelper();
	private XMLContext context = new XMLContext();

	private RMConfigHelper() {
		try {
			Mapping mapping = context.createMapping();
			// A missing resource yields null here, so toExternalForm throws and the catch reports
			// it.
			mapping.loadMapping(new InputSource(RMConfigHelper.class.getResource("config-mapping.xml").toExternalForm()));
			context.addMapping(mapping);
		} catch (Exception e) {
			// Thrown during static initialisation, so the class itself then fails to load.
			throw new IllegalStateException("Cannot load config-mapping.xml", e);
		}
	}

	public static RMConfigHelper getInstance() {
		return instance;
	}

	public Configuration unMarshall(Reader reader) throws MarshalException, ValidationException {
		Unmarshaller unmarshaller = context.createUnmarshaller();
		unmarshaller.setClass(Configuration.class);
		return (Configuration) unmarshaller.unmarshal(reader);
	}

	/**
	 * Writes any object of the mapping, a ConfigurationResponse among them.
	 */
	public void marshal(Writer writer, Object object) throws MarshalException, ValidationException, IOException {
		Marshaller marshaller = context.createMarshaller();
		marshaller.setWriter(writer);
		marshaller.marshal(object);
	}
}
