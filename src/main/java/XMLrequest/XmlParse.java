/*
 * Parses XML text held in a string into a DOM Document using a default factory; getSignedDoc only
 * forwards to that parse.
 */
package XMLrequest;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class XmlParse {

	public static Document convertStringToDocument(String xml) throws Exception {
		// The StringReader supplies characters, so an encoding named in the XML declaration is not
		// used for decoding.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	/**
	 * The CA's answer as a Document; throws when it is not a well-formed document.
	 */
	public static Document getSignedDoc(String xml) throws Exception {
		return convertStringToDocument(xml);
	}

}
