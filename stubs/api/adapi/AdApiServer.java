/*
 * Stand-in for the ad API that AdstirView talks to: the ad service can't be had here. A small HTTP
 * server on this machine. GET initial/ and weight/ answer {"data":[...]} from initial.json and
 * weight.json in the data folder's folder for the app_id asked (an unknown app gets an empty list);
 * POST report/ is kept with its form and answered 200. Every request is printed and kept in order.
 * Start: java -cp target/test-classes adapi.AdApiServer [port, default 8089] [data folder].
 */
package adapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdApiServer {
	public static final int DEFAULT_PORT = 8089;

	/** Each request as "METHOD /path/?query", then the decoded form of a POST. */
	public final List<String> received = new CopyOnWriteArrayList<String>();
	private final HttpServer server;
	private final Path data;

	public AdApiServer(int port, Path data) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::answer);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String request = exchange.getRequestMethod() + " " + exchange.getRequestURI()
				+ (form.isEmpty() ? "" : " " + URLDecoder.decode(form, StandardCharsets.UTF_8));
		received.add(request);
		System.out.println("ad API: " + request);

		String path = exchange.getRequestURI().getPath();
		int status = 200;
		String body = "";
		if (path.equals("/initial/") || path.equals("/weight/")) {
			Path file = data.resolve(appId(exchange.getRequestURI().getRawQuery()))
					.resolve(path.replace("/", "") + ".json");
			// One line: the app reads only the first line of the answer.
			body = Files.isRegularFile(file) ? String.join("", Files.readAllLines(file)) : "{\"data\":[]}";
		} else if (!path.equals("/report/")) {
			status = 404;
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String appId(String query) {
		for (String pair : (query == null ? "" : query).split("&")) {
			if (pair.startsWith("app_id=")) {
				return URLDecoder.decode(pair.substring(7), StandardCharsets.UTF_8);
			}
		}
		return "";
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		AdApiServer server = new AdApiServer(port, Paths.get(args.length > 1 ? args[1] : "stubs/api/data"));
		System.out.println("ad API stand-in on http://localhost:" + server.port() + "/");
	}
}
