/*
 * A stand-in for the promotion and install-report server, which can't be had here.
 * It serves the files of a folder (the promotion's JSON and its image) and prints each POSTed
 * install report on one line. It binds 127.0.0.1 only.
 *
 * Run: java stubs/PromoServer.java <folder> [port]   (port 8765 by default, as the app expects)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class PromoServer {
    public static void main(String[] args) throws IOException {
        Path folder = Path.of(args[0]).toAbsolutePath().normalize();
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8765;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try (exchange) {
                if ("POST".equals(exchange.getRequestMethod())) {
                    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                    // One line per report, so a caller can read them line by line.
                    System.out.println(body.replaceAll("\\s*[\\r\\n]+\\s*", " ").trim());
                    send(exchange, 200, "text/plain", new byte[0]);
                } else {
                    serve(exchange, folder);
                }
            }
        });
        server.start();
        System.out.println("PromoServer listening on 127.0.0.1:" + port + " serving " + folder);
    }

    private static void serve(HttpExchange exchange, Path folder) throws IOException {
        Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        // Only the folder's own files are served; a path that climbs out of it is not found.
        if (!file.startsWith(folder) || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = file.getFileName().toString();
        String type = name.endsWith(".json") ? "application/json"
                : name.endsWith(".png") ? "image/png"
                : "application/octet-stream";
        send(exchange, 200, type, Files.readAllBytes(file));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
