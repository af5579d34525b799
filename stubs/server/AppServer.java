// Stand-in for the app's own server (URL_request in settings.properties), which can't be had:
// a small HTTP server on the port of that setting. It answers what the app itself requests:
//   index?system=android  the update info of the release it was started with (JSON),
//   download/<file>       that release's file,
//   gps?...               the location upload, which it records and prints.
// Start: java -cp target/classes server.AppServer VERSION FORCE FILE [UPDATE_CONTENT]
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class AppServer {

	/** Query strings of the location uploads received, oldest first. */
	public static final List<String> received = new ArrayList<String>();

	public static void main(String[] args) throws IOException {
		start(args);
		System.out.println("AppServer: " + baseUrl() + " serving " + args[2]);
	}

	public static HttpServer start(String[] args) throws IOException {
		final String version = args[0];
		final String force = args[1];
		final File file = new File(args[2]);
		final String notes = args.length > 3 ? args[3] : "";
		HttpServer server = HttpServer.create(
				new InetSocketAddress("localhost", new URL(baseUrl()).getPort()), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String path = ex.getRequestURI().getPath();
				byte[] body;
				if (path.equals("/index")) {
					body = ("{\"version\":" + quote(version) + ",\"downurl\":"
							+ quote(baseUrl() + "download/" + file.getName()) + ",\"force\":"
							+ quote(force) + ",\"updateContent\":" + quote(notes) + "}")
							.getBytes("UTF-8");
				} else if (path.equals("/download/" + file.getName())) {
					body = Files.readAllBytes(file.toPath());
				} else if (path.equals("/gps")) {
					String query = ex.getRequestURI().getRawQuery();
					synchronized (received) {
						received.add(query);
					}
					System.out.println("AppServer: location " + query);
					body = "ok".getBytes("UTF-8");
				} else {
					ex.sendResponseHeaders(404, -1);
					ex.close();
					return;
				}
				ex.sendResponseHeaders(200, body.length);
				OutputStream out = ex.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		return server;
	}

	static String baseUrl() throws IOException {
		Properties settings = new Properties();
		InputStream in = AppServer.class.getResourceAsStream("/settings.properties");
		settings.load(in);
		in.close();
		return settings.getProperty("URL_request");
	}

	static String quote(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				b.append('\\').append(c);
			} else if (c < ' ') {
				b.append(String.format("\\u%04x", (int) c));
			} else {
				b.append(c);
			}
		}
		return b.append('"').toString();
	}
}
