// Stand-in for the ksoap2-android library (not served by any reachable registry), written for this
// app from its callers: lets an envelope send byte[] parameters as Base64 text.
package org.ksoap2.serialization;

import org.kobjects.base64.Base64;

public class MarshalBase64 {

	public void register(SoapSerializationEnvelope envelope) {
		envelope.base64 = this;
	}

	String write(byte[] data) {
		return Base64.encode(data);
	}
}
