// Stand-in for the ksoap2 library (org.ksoap2.serialization.SoapSerializationEnvelope): writes the
// SoapObject in bodyOut as the body element (its properties as child elements holding their text)
// and reads the reply body element back into a SoapObject in bodyIn.
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {

	/** true: the parameters are written in the operation's namespace, as .NET services read them. */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	@Override
	protected void writeBody(XmlSerializer writer) throws IOException {
		SoapObject rpc = (SoapObject) bodyOut;
		writer.setPrefix("", rpc.namespace);
		writer.startTag(rpc.namespace, rpc.name);
		String childNs = dotNet ? rpc.namespace : "";
		for (int i = 0; i < rpc.names.size(); i++) {
			if (!dotNet) {
				writer.setPrefix("", "");
			}
			writer.startTag(childNs, rpc.names.get(i));
			Object value = rpc.values.get(i);
			if (value != null) {
				writer.text(value.toString());
			}
			writer.endTag(childNs, rpc.names.get(i));
		}
		writer.endTag(rpc.namespace, rpc.name);
	}

	@Override
	protected void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, null, null);
		bodyIn = readObject(parser);
	}

	/** Reads the element the parser stands on; its child elements become the properties. */
	private static SoapObject readObject(XmlPullParser parser) throws IOException, XmlPullParserException {
		SoapObject so = new SoapObject(parser.getNamespace(), parser.getName());
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			so.addProperty(parser.getName(), readValue(parser));
		}
		return so;
	}

	/** An element with only text gives that text; one with child elements gives a SoapObject. */
	private static Object readValue(XmlPullParser parser) throws IOException, XmlPullParserException {
		String ns = parser.getNamespace();
		String name = parser.getName();
		StringBuilder text = new StringBuilder();
		SoapObject nested = null;
		int event;
		while ((event = parser.next()) != XmlPullParser.END_TAG) {
			if (event == XmlPullParser.TEXT || event == XmlPullParser.CDSECT
					|| event == XmlPullParser.ENTITY_REF) {
				text.append(parser.getText());
			} else if (event == XmlPullParser.START_TAG) {
				if (nested == null) {
					nested = new SoapObject(ns, name);
				}
				nested.addProperty(parser.getName(), readValue(parser));
			} else if (event == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("unexpected end of document");
			}
		}
		// A text-only element comes back as a String, where ksoap2's envelope gives a
		// SoapPrimitive, or a typed value when xsi:type is present; toString yields the same text
		// either way.
		return nested != null ? nested : text.toString();
	}
}
