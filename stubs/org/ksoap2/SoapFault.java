// Stand-in for the ksoap2-android library (not served by any reachable registry), written for this
// app: a SOAP Fault received from the service, with the fault string as the message.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {

	public String faultcode;
	public String faultstring;

	public SoapFault(String faultcode, String faultstring) {
		super(faultstring);
		this.faultcode = faultcode;
		this.faultstring = faultstring;
	}
}
