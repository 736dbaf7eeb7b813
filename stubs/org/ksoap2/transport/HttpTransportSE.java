// Stand-in for the ksoap2-android library (not served by any reachable registry), written for this
// app from its callers: posts a SOAP envelope over HTTP and hands the answer to the envelope.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class HttpTransportSE {

	// Callers switch it on; this stand-in keeps no request/answer dumps.
	public boolean debug;

	protected String url;
	protected int timeout;
	private HttpURLConnection connection;

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	// A refused connection comes out as java.net.ConnectException and a read timeout as
	// java.net.SocketTimeoutException, as HttpURLConnection throws them.
	public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
		byte[] request = envelope.createRequestData();
		connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(timeout);
		connection.setReadTimeout(timeout);
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setFixedLengthStreamingMode(request.length);
		connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
		connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
		OutputStream out = connection.getOutputStream();
		try {
			out.write(request);
		} finally {
			out.close();
		}
		int code = connection.getResponseCode();
		InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
		try {
			if (code == HttpURLConnection.HTTP_OK) {
				envelope.parseResponse(in);
				return;
			}
			if (code == HttpURLConnection.HTTP_INTERNAL_ERROR && in != null) {
				try {
					envelope.parseResponse(in);
				} catch (SoapFault fault) {
					throw fault;
				} catch (IOException notSoap) {
					// not an envelope: the HTTP status below says what went wrong
				}
			}
			throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
		} finally {
			if (in != null)
				in.close();
		}
	}

	// The connection of the last call (a new, unopened one before any call).
	public HttpURLConnection getConnection() throws IOException {
		if (connection == null)
			connection = (HttpURLConnection) new URL(url).openConnection();
		return connection;
	}
}
