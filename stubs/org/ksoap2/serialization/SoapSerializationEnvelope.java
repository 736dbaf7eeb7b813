// Stand-in for the ksoap2-android library (not served by any reachable registry), written for this
// app from its callers: writes a SOAP 1.1 request envelope and reads the answer (or Fault) back.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SoapSerializationEnvelope extends SoapEnvelope {

	// true: parameters are written unprefixed, in the method's namespace (.NET style).
	public boolean dotNet;
	// The request never carries i:type attributes, so this changes nothing; callers set it.
	public boolean implicitTypes;
	// The request (a SoapObject) and, after a call, the Body's first element of the answer.
	public Object bodyOut;
	public Element bodyIn;

	MarshalBase64 base64;
	private SoapFault fault;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(SoapObject soapObject) {
		bodyOut = soapObject;
	}

	// The text of the answer's result element ("" when empty or nil), or null when the answer has
	// no result element (a method returning nothing).
	public Object getResponse() throws SoapFault {
		if (fault != null)
			throw fault;
		Element result = bodyIn == null ? null : firstElement(bodyIn.getFirstChild());
		return result == null ? null : result.getTextContent();
	}

	public byte[] createRequestData() throws IOException {
		SoapObject request = (SoapObject) bodyOut;
		String tag = dotNet ? request.name : "n0:" + request.name;
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<v:Envelope xmlns:i=\"" + XSI + "\" xmlns:d=\"" + XSD + "\" xmlns:c=\"" + ENC
				+ "\" xmlns:v=\"" + ENV + "\"><v:Header/><v:Body>");
		sb.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
				.append(escape(request.namespace)).append("\">");
		writeProperties(sb, request);
		sb.append("</").append(tag).append("></v:Body></v:Envelope>");
		return sb.toString().getBytes("UTF-8");
	}

	private void writeProperties(StringBuilder sb, SoapObject object) throws IOException {
		for (PropertyInfo pi : object.properties) {
			Object value = pi.value;
			if (value == null) {
				sb.append('<').append(pi.name).append(" i:nil=\"true\"/>");
				continue;
			}
			sb.append('<').append(pi.name).append('>');
			if (value instanceof SoapObject)
				writeProperties(sb, (SoapObject) value);
			else if (value instanceof byte[]) {
				if (base64 == null)
					throw new IOException("Cannot serialize byte[]: MarshalBase64 is not registered");
				sb.append(base64.write((byte[]) value));
			} else
				sb.append(escape(value.toString()));
			sb.append("</").append(pi.name).append('>');
		}
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("\r", "&#13;");
	}

	// Reads an answer envelope; a Fault in the Body is thrown as SoapFault.
	public void parseResponse(InputStream in) throws IOException {
		bodyIn = null;
		fault = null;
		Document doc;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(new DefaultHandler()); // throws on fatal errors, prints nothing
			doc = builder.parse(in);
		} catch (ParserConfigurationException e) {
			throw new IOException(e);
		} catch (SAXException e) {
			throw new IOException("Invalid SOAP answer: " + e.getMessage(), e);
		}
		NodeList bodies = doc.getElementsByTagNameNS(ENV, "Body");
		if (bodies.getLength() == 0)
			throw new IOException("SOAP answer without a Body");
		Element first = firstElement(bodies.item(0).getFirstChild());
		if (first != null && ENV.equals(first.getNamespaceURI()) && "Fault".equals(first.getLocalName())) {
			fault = new SoapFault(childText(first, "faultcode"), childText(first, "faultstring"));
			throw fault;
		}
		bodyIn = first;
	}

	private static Element firstElement(Node node) {
		while (node != null && node.getNodeType() != Node.ELEMENT_NODE)
			node = node.getNextSibling();
		return (Element) node;
	}

	private static String childText(Element parent, String localName) {
		for (Element e = firstElement(parent.getFirstChild()); e != null; e = firstElement(e.getNextSibling()))
			if (localName.equals(e.getLocalName()))
				return e.getTextContent();
		return null;
	}
}
