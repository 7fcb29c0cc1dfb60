package com.sysavio.tstv.rcsrminterface.message.recordingrequest.helper;

import com.sysavio.tstv.rcsrminterface.model.RecordingRequest;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.SAXParserFactory;

import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.UnmarshalHandler;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.XMLContext;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * Turns recording request messages into model objects and responses (and status pushes) into XML,
 * with the Castor mapping recording-mapping.xml found next to this class.
 */
public class RecordingRequestHelper {
	private static final String MAPPING = "recording-mapping.xml";
	/**
	 * The ADI AMS attributes that the mapping binds (location="AMS"). Castor 1.3.3 loses every
	 * location attribute after one it cannot bind, so the others are dropped before unmarshalling.
	 */
	private static final Set<String> AMS_ATTRIBUTES = new HashSet<String>(Arrays.asList("Version_Major",
			"Version_Minor", "Provider", "Provider_ID", "Product", "Asset_ID", "Asset_Class"));
	private static RecordingRequestHelper instance = null;
	private XMLContext context;

	private RecordingRequestHelper() {
		try {
			Mapping mapping = new Mapping();
			mapping.loadMapping(RecordingRequestHelper.class.getResource(MAPPING));
			context = new XMLContext();
			context.addMapping(mapping);
		}catch (Exception e) {
			throw new IllegalStateException("Could not load the Castor mapping " + MAPPING, e);
		}
	}

	public static synchronized RecordingRequestHelper getInstance() {
		if (instance == null)
			instance = new RecordingRequestHelper();
		return instance;
	}

	/**
	 * Reads a recording request; the root element names its kind (ScheduleRequest, DeleteRequest,
	 * StopRequest, GetStatusRequest or StatusRequest). Elements the mapping does not know are
	 * skipped.
	 */
	public RecordingRequest unMarshallRequest(Reader reader) throws Exception {
		Unmarshaller unmarshaller = context.createUnmarshaller();
		unmarshaller.setIgnoreExtraElements(true);
		UnmarshalHandler handler = unmarshaller.createHandler();
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XMLFilterImpl filter = new XMLFilterImpl(factory.newSAXParser().getXMLReader()) {
			public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
				if ("AMS".equals(localName)) {
					AttributesImpl known = new AttributesImpl();
					for (int i = 0; i < atts.getLength(); i++) {
						if (AMS_ATTRIBUTES.contains(atts.getLocalName(i)))
							known.addAttribute(atts.getURI(i), atts.getLocalName(i), atts.getQName(i), atts.getType(i), atts.getValue(i));
					}
					atts = known;
				}
				super.startElement(uri, localName, qName, atts);
			}
		};
		filter.setContentHandler(handler);
		filter.parse(new InputSource(reader));
		return (RecordingRequest)handler.getObject();
	}

	/**
	 * Writes a response or a status request as XML.
	 */
	public void marshal(Writer writer, Object obj) throws MarshalException, ValidationException, IOException {
		Marshaller marshaller = context.createMarshaller();
		marshaller.setWriter(writer);
		marshaller.marshal(obj);
	}
}
