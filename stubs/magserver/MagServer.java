package magserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the publisher's server, which can't be had here: a small working replacement on
 * the JDK's HTTP server, bound to loopback.
 * <ul>
 * <li>GET /api/magazines/{id} answers data/{id}.json with the M-API-VERSION header, and with
 * "{base}" in it replaced by the address the server was started on; 404 for an id it doesn't
 * hold.</li>
 * <li>GET /files/{name} serves the PDFs and covers in data/files.</li>
 * </ul>
 * Run: java -cp target/classes magserver.MagServer [port] [data folder]
 */
public class MagServer {
    public static final String API_VERSION = "2.0";

    public static HttpServer start(int port, final File data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final String base = baseUrl(server);
        server.createContext("/api/magazines/", exchange -> {
            File catalogue = new File(data, lastSegment(exchange) + ".json");
            byte[] body = catalogue.isFile() ? new String(Files.readAllBytes(catalogue.toPath()), StandardCharsets.UTF_8)
                    .replace("{base}", base).getBytes(StandardCharsets.UTF_8) : null;
            exchange.getResponseHeaders().set("M-API-VERSION", API_VERSION);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            send(exchange, body);
        });
        server.createContext("/files/", exchange -> {
            File file = new File(data, "files/" + lastSegment(exchange));
            send(exchange, file.isFile() ? Files.readAllBytes(file.toPath()) : null);
        });
        server.start();
        return server;
    }

    public static String baseUrl(HttpServer server) {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    private static String lastSegment(HttpExchange exchange) {
        String path = exchange.getRequestURI().getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** Sends the body with 200, or 404 when it is null. */
    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                new File(args.length > 1 ? args[1] : "stubs/magserver/data"));
        System.out.println("Serving " + baseUrl(server) + "/api/magazines/");
    }
}
