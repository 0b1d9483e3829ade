// Stand-in for the ksoap2 library (org.ksoap2.serialization.SoapObject): an element with named
// properties. As a request it is the operation and its parameters; as a reply its properties are
// the reply element's children (text, or a nested SoapObject).
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

	final String namespace;
	final String name;
	final List<String> names = new ArrayList<String>();
	final List<Object> values = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		names.add(name);
		values.add(value);
		return this;
	}

	/** The property at index; a reply's text property is a String. */
	public Object getProperty(int index) {
		// A text property comes back as a String here, so a cast to SoapPrimitive fails; ksoap2
		// gives a SoapPrimitive.
		return values.get(index);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(name).append("{");
		for (int i = 0; i < names.size(); i++) {
			sb.append(names.get(i)).append("=").append(values.get(i)).append("; ");
		}
		return sb.append("}").toString();
	}
}
