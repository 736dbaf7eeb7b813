// Stand-in for the ksoap2-android library (not served by any reachable registry), written for this
// app from its callers: one named parameter of a SOAP request.
package org.ksoap2.serialization;

public class PropertyInfo {

	public String name;
	public Object value;

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}
}
