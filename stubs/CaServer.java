// Stand-in for the CA's certify service, which can't be had here: `java stubs/CaServer.java PORT`.
// It makes its own CA key and, with the JDK's keytool, issues a certificate for each posted CARequest's CSR.
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CaServer {

	static Path dir;

	public static void main(String[] args) throws Exception {
		dir = Files.createTempDirectory("ca");
		keytool("-genkeypair", "-keyalg", "RSA", "-dname", "CN=Stand-in CA", "-ext", "bc:c");
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
		server.createContext("/eCertManager-v3/certify", ex -> {
			int status = 200;
			String answer;
			try {
				Document req = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(ex.getRequestBody());
				Files.write(dir.resolve("csr"), Base64.getMimeDecoder().decode(req.getElementsByTagName("CSR").item(0).getTextContent()));
				List<String> dn = new ArrayList<>();
				NodeList attrs = req.getElementsByTagName("SubjectAttribute");
				for (int i = 0; i < attrs.getLength(); i++) {
					Element attr = (Element) attrs.item(i);
					dn.add(attr.getAttribute("oid") + "=" + attr.getAttribute("value").replaceAll("([,+\"\\\\<>;=])", "\\\\$1"));
				}
				String days = ((Element) req.getElementsByTagName("MetaInfo").item(0)).getAttribute("ValidityDuration");
				keytool("-gencert", "-rfc", "-infile", "csr", "-outfile", "cer", "-dname", String.join(", ", dn), "-validity", days);
				answer = "<CAResponse><SubscriberCertificate>" + Files.readString(dir.resolve("cer")) + "</SubscriberCertificate></CAResponse>";
			} catch (Exception e) {
				status = 500;
				answer = String.valueOf(e);
			}
			byte[] body = answer.getBytes();
			ex.sendResponseHeaders(status, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
	}

	static void keytool(String... args) throws Exception {
		List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
				"-alias", "ca", "-keystore", "ca.p12", "-storepass", "changeit"));
		cmd.addAll(List.of(args));
		Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		if (p.waitFor() != 0) {
			throw new Exception(out);
		}
	}

}
