// Stand-in for the ksoap2 library (org.ksoap2.SoapFault): the fault a SOAP 1.1 service answers
// with; HttpTransportSE leaves it in the envelope's bodyIn.
package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapFault extends IOException {

	public String faultstring;

	/** Reads a Fault element (the parser stands on its start tag) up to its end tag. */
	void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			if ("faultstring".equals(parser.getName())) {
				faultstring = parser.nextText();
			} else {
				SoapEnvelope.skip(parser);
			}
		}
	}

	@Override
	public String getMessage() {
		return faultstring;
	}

	@Override
	public String toString() {
		return "SoapFault - faultstring: '" + faultstring + "'";
	}
}
