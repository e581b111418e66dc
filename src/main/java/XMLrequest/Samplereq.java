/*
 * Builds a certificate-request XML message from console input, posts it to a CA endpoint and saves
 * the reply. The CSR text is Base64-encoded into the CSR element, and the escaped common name goes
 * into a subject attribute. A timestamp and a dash-free random UUID fill the ts and txn
 * attributes. The raw response is passed to XmlParse.getSignedDoc and written to a .xml file named
 * after the common name. It is then parsed again so that each CAResponse element's
 * SubscriberCertificate text is printed and written to a .cer file.
 */
package XMLrequest;

import APIcall.APIcall_2;

import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Samplereq {
		
	/**
	 * Returns the raw response text; a failure of the call, the parse or a file write is thrown to
	 * the caller.
	 */
	public String Samplereq() throws FileNotFoundException, IOException, SAXException, ParserConfigurationException, Exception {		
		
		String resp = null;
		String req;
		String encodest;

		try {
			@SuppressWarnings("resource")
			Scanner sc = new Scanner(System.in);
			// The +05:30 offset is literal text, so the clock time is taken in that zone.
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+05:30");
			// For example, 14:00 UTC formats as 19:30 on that day, followed by +05:30.
			df.setTimeZone(TimeZone.getTimeZone("GMT+05:30"));
			String ts = df.format(new Date());
			String txn = UUID.randomUUID().toString();
			// Removing the four dashes from the 36-character UUID leaves 32 hex digits.
			txn = txn.replace("-", "");

			System.out.println("Please Enter the CSR data(Press tab and enter)");
			// Tab is the only delimiter, so multi-line CSR text comes back as one token; the user
			// ends it with tab and then enter.
			sc.useDelimiter("\\t");
			String csrData = sc.next();
			encodest = Base64.getEncoder().encodeToString(csrData.getBytes());

			System.out.println("\nPlease Enter the Common Name");
			// The same scanner reads on, back on whitespace, so the text it has buffered isn't lost.
			sc.reset();
			String CommonName = sc.next();
			// escape the user input before placing it in an XML attribute
			String escapedCommonName = CommonName.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
					.replace("\"", "&quot;").replace("'", "&apos;");

			req = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>" + "<CARequest CaAccessKey=\"YOUR_CA_ACCESS_KEY\" PrimaryUserId=\"\" SecondaryUserId=\"\" clientAppCode=\"Test01\" ts=\""+ts+"\" txn=\""+txn+"\" ver=\"1.0\">"
					+ "<MetaInfo ApplicationID=\"YOUR_APPLICATION_ID\" ExpiryDate=\"\" " + "IssuanceProcedureID=\"4\" ValidityDuration=\"365\" ValidityType=\"Days\"/>" + "<SubjectInfo>"
					+ "<SubjectAttribute oid=\"2.5.4.6\" value=\"ID\"/>" + "<SubjectAttribute oid=\"2.5.4.3\" value=\""+escapedCommonName+"\"/>"
					+ "<SubjectAttribute oid=\"2.5.4.10\" value=\"Example Org\"/>"
					+ "<SubjectAttribute oid=\"2.5.4.9\" value=\"bangalore\"/>" + "<SubjectAttribute oid=\"2.5.4.8\" value=\"Bali\"/>"
					+ "<SubjectAttribute oid=\"2.5.4.7\" value=\"bangalore\"/>" + "</SubjectInfo>" + "<SANInfo>"
					+ "<SAN type=\"DNSName\" value=\"\"/>" + "<SAN type=\"DNSName\" value=\"\"/>"
					+ "</SANInfo>" + "<CSR>" + encodest +"</CSR><PKCS12Password/></CARequest>";				
					
			// The ca.url system property, when set, replaces the default endpoint.
			resp = APIcall_2.executePostParameters(System.getProperty("ca.url", "https://ca-server.example/eCertManager-v3/certify"), req);	
		
			XmlParse.getSignedDoc(resp);
			try (FileWriter fw = new FileWriter("D:\\" +CommonName+".xml")) {
				fw.write(resp);

			}
			Document doc = XmlParse.convertStringToDocument(resp);
			NodeList nodeList = doc.getElementsByTagName("CAResponse");
			// Every CAResponse element writes to the same .cer path, so the file holds the
			// certificate of the last element.
			for (int itr = 0; itr < nodeList.getLength(); itr++) {
				Node node = nodeList.item(itr);
				String certificate = null;
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element eElement = (Element) node;
					// Only the first SubscriberCertificate inside the element is read.
					certificate = eElement.getElementsByTagName("SubscriberCertificate").item(0).getTextContent();
					System.out.println(
							"\nSubscriberCertificate: " + "\n" + eElement.getElementsByTagName("SubscriberCertificate").item(0).getTextContent());
				}
				FileWriter fw = new FileWriter("D:\\"+CommonName+".cer");
				System.out.println("\nFile wrote successfully in 'D' drive "+"\""+CommonName+"\""+".cer");
				fw.write(certificate);
				fw.close();
			}
		} catch (Exception e) {
			// Rethrowing passes every failure to the caller, as the throws clause declares.
			throw e;
		}
		
		return resp;

	}

}
