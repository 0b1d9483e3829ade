// Stand-in for the ksoap2 library (org.ksoap2.SoapEnvelope): a SOAP 1.1 envelope whose body is
// written from bodyOut and read back into bodyIn. Only what the app's WebService uses.
package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapEnvelope {

	/** SOAP 1.1 */
	public static final int VER11 = 110;

	static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	/** The reply body: a SoapObject, or a SoapFault when the service answered with a fault. */
	public Object bodyIn;
	/** The request body. */
	public Object bodyOut;

	/**
	 * The version argument is ignored, so the envelope namespace is always SOAP 1.1's; ksoap2's
	 * SoapEnvelope uses the version to choose the SOAP 1.1 or SOAP 1.2 envelope namespace.
	 */
	public SoapEnvelope(int version) {
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** Writes the whole envelope; the body comes from writeBody. */
	public void write(XmlSerializer writer) throws IOException {
		writer.setPrefix("v", ENV);
		writer.startTag(ENV, "Envelope");
		writer.startTag(ENV, "Body");
		writeBody(writer);
		writer.endTag(ENV, "Body");
		writer.endTag(ENV, "Envelope");
	}

	protected void writeBody(XmlSerializer writer) throws IOException {
	}

	/** Reads a reply envelope: a Fault in the body becomes a SoapFault in bodyIn, anything else goes to parseBody. */
	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.nextTag();
		parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
		parser.nextTag();
		if (parser.getEventType() == XmlPullParser.START_TAG && "Header".equals(parser.getName())) {
			skip(parser);
			parser.nextTag();
		}
		parser.require(XmlPullParser.START_TAG, ENV, "Body");
		parser.nextTag();
		if (parser.getEventType() == XmlPullParser.START_TAG
				&& ENV.equals(parser.getNamespace()) && "Fault".equals(parser.getName())) {
			SoapFault fault = new SoapFault();
			fault.parse(parser);
			bodyIn = fault;
		} else {
			parseBody(parser);
		}
	}

	protected void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
	}

	static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
		int depth = 1;
		while (depth > 0) {
			int event = parser.next();
			if (event == XmlPullParser.START_TAG) {
				depth++;
			} else if (event == XmlPullParser.END_TAG) {
				depth--;
			} else if (event == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("unexpected end of document");
			}
		}
	}
}
