/*
 * Runs Samplereq end to end against a local CA server process started once for the class: a free
 * port is picked, the server is launched with the same JDK, its URL is put in the ca.url system
 * property, and startup waits until the port accepts connections. Each test feeds typed input
 * through System.in and checks the response and the files on the D: drive.
 */
package XMLrequest;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class SamplereqTest {

	static Process ca;

	@BeforeClass
	public static void startCa() throws Exception {
		int port;
		// Binding port 0 lets the OS pick a free port; the socket closes at once so the server
		// process can bind it.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
		// The path is relative to the working directory; the source launcher compiles and runs the
		// single file.
		ca = new ProcessBuilder(java, "stubs/CaServer.java", "" + port).inheritIO().start();
		System.setProperty("ca.url", "http://localhost:" + port + "/eCertManager-v3/certify");
		// Polls every 100 ms; after 201 failed connects, about 20 seconds, the last error fails
		// the whole class.
		for (int i = 0;; i++) {
			try (Socket s = new Socket("localhost", port)) {
				return;
			} catch (Exception e) {
				if (i == 200) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}

	@AfterClass
	public static void stopCa() {
		ca.destroy();
	}

	/** Types the CSR, a tab and Enter, then the name and Enter. */
	static String certify(String csr, String name) throws Exception {
		InputStream stdin = System.in;
		// System.in is process-wide, hence the restore in finally.
		System.setIn(new ByteArrayInputStream((csr + "\t\n" + name + "\n").getBytes()));
		try {
			return new Samplereq().Samplereq();
		} finally {
			System.setIn(stdin);
		}
	}

	@Test
	public void certifiesCsr() throws Exception {
		Path dir = Files.createTempDirectory("csr");
		// The -dname keeps keytool from prompting; the PKCS12 keystore is created on first use.
		String keytool = Path.of(System.getProperty("java.home"), "bin", "keytool") + " -alias k -keystore " + dir
				+ "/k.p12 -storepass changeit ";
		// waitFor makes sure the key pair exists before the certificate request reads it.
		Runtime.getRuntime().exec(keytool + "-genkeypair -keyalg RSA -dname CN=x").waitFor();
		Runtime.getRuntime().exec(keytool + "-certreq -file " + dir + "/k.csr").waitFor();
		String csr = Files.readString(dir.resolve("k.csr"));
		// The certificate is expected at D:\R&D.cer, named after the name typed in.
		Path cer = Path.of("D:\\R&D.cer");
		try {
			String resp = certify(csr, "R&D");
			assertTrue(resp.contains("<SubscriberCertificate>"));
			X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
					.generateCertificate(Files.newInputStream(cer));
			// Checks that the & in the typed name reaches the subject DN unchanged.
			assertTrue(cert.getSubjectX500Principal().getName().contains("CN=R&D"));
		} finally {
			Files.deleteIfExists(cer);
			Files.deleteIfExists(Path.of("D:\\R&D.xml"));
		}
	}

	@Test
	public void refusesTextThatIsNoCsr() throws Exception {
		assertThrows(IOException.class, () -> certify("no csr", "none"));
		// No D:\none.xml may be left behind after the failed call.
		assertFalse(Files.exists(Path.of("D:\\none.xml")));
	}

}
