// Stand-in for the ksoap2-android library (not served by any reachable registry), written for this
// app from its callers: the SOAP envelope version constant and the envelope's namespaces.
package org.ksoap2;

public class SoapEnvelope {

	public static final int VER11 = 110;

	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
	public static final String XSD = "http://www.w3.org/2001/XMLSchema";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	public int version;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}
