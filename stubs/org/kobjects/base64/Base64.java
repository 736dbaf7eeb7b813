// Stand-in for the kobjects library's Base64 (shipped with ksoap2-android, not served by any
// reachable registry), written for this app: plain Base64 text to and from bytes.
package org.kobjects.base64;

public class Base64 {

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	// Line breaks and other characters outside the Base64 alphabet are skipped.
	public static byte[] decode(String text) {
		return java.util.Base64.getMimeDecoder().decode(text);
	}
}
