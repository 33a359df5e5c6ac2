/*
 * Stand-in for the device-list service that Fx12ServiceServlet asks for other connectable
 * devices; the real one can't be had. It answers every request on /service with the device names
 * it was started with, as <li> items on one line.
 *
 * Start: java stubs/DeviceService.java PORT NAME...
 * and point the program at it with -Dcable.service.url=http://127.0.0.1:PORT/service
 */
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class DeviceService {
	public static void main(String[] args) throws Exception {
		StringBuilder line = new StringBuilder();
		for (int i = 1; i < args.length; i++) {
			line.append("<li>").append(args[i]).append("</li>");
		}
		byte[] body = (line + "\n").getBytes(StandardCharsets.UTF_8);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/service", exchange -> {
			exchange.getRequestBody().readAllBytes();
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.out.println("Device service on port " + args[0] + ": " + line);
	}
}
