/*
 * Sends a string body by HTTP POST, labelled as UTF-8 XML, and returns the whole response body
 * decoded as UTF-8 text.
 */
package APIcall;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class APIcall_2 {

	/**
	 * POSTs the request XML to the URL and returns the response body; an HTTP error status throws.
	 */
	public static String executePostParameters(String url, String req) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setRequestMethod("POST");
		con.setRequestProperty("Content-Type", "application/xml; charset=UTF-8");
		// Without doOutput set, getOutputStream throws instead of opening a request body to write
		// into.
		con.setDoOutput(true);
		try (OutputStream out = con.getOutputStream()) {
			out.write(req.getBytes(StandardCharsets.UTF_8));
		}
		// The body is read to the end before decoding, so a multibyte character split across
		// network reads stays intact.
		try (InputStream in = con.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

}
