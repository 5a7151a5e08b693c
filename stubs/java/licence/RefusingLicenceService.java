/*
 * Stand-in for the licence service that AuthTask asks: it refuses every request, in the format
 * AuthTask reads ("ERROR <text>"). It never accepts a code.
 * Start: java licence.RefusingLicenceService [port] (default 8080), on 127.0.0.1.
 */
package licence;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class RefusingLicenceService {
	/** Starts the service on port of 127.0.0.1 (0 picks a free one); its address says which. */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			exchange.getRequestBody().readAllBytes();
			byte[] answer = "ERROR The authorisation code was refused.".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Refusing licence service on 127.0.0.1:" + server.getAddress().getPort());
	}
}
