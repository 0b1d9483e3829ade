// Stand-in for the ksoap2 library (org.ksoap2.transport.HttpTransportSE): posts a SOAP 1.1 request
// to the service address with HttpURLConnection and reads the reply into the envelope. A failed
// request (no connection, an HTTP status other than 200, or 500 without a fault) throws IOException.
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Serializes the envelope to UTF-8, posts it and parses the reply into the same envelope. Unlike
 * the ksoap2 class, it takes no proxy, extra headers or gzip handling, and a null SOAPAction is
 * sent as given rather than being replaced with an empty quoted string.
 */
public class HttpTransportSE {

	private static final int TIMEOUT = 20000;

	private final String url;

	/** Set by callers; the stand-in keeps no dumps. */
	public boolean debug;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		StringWriter request = new StringWriter();
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlSerializer writer = factory.newSerializer();
		writer.setOutput(request);
		writer.startDocument("UTF-8", null);
		envelope.write(writer);
		writer.endDocument();
		byte[] body = request.toString().getBytes("UTF-8");

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			conn.setRequestProperty("SOAPAction", soapAction);
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream os = conn.getOutputStream();
			os.write(body);
			os.close();

			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_INTERNAL_ERROR) {
				throw new IOException("HTTP request failed, HTTP status: " + status);
			}
			InputStream is = status == HttpURLConnection.HTTP_OK ? conn.getInputStream() : conn.getErrorStream();
			if (is == null) {
				throw new IOException("HTTP request failed, HTTP status: " + status);
			}
			byte[] reply = readAll(is);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new ByteArrayInputStream(reply), null);
			envelope.parse(parser);
			// 500 is the status of a SOAP fault; with any other body it is a failed request.
			if (status != HttpURLConnection.HTTP_OK && !(envelope.bodyIn instanceof SoapFault)) {
				throw new IOException("HTTP request failed, HTTP status: " + status);
			}
		} finally {
			conn.disconnect();
		}
	}

	private static byte[] readAll(InputStream is) throws IOException {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			return bos.toByteArray();
		} finally {
			is.close();
		}
	}
}
