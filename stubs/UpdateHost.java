// Stand-in for the app's update host: serves a folder's files over HTTP, such as the version
// JSON (PurePlay-android.json) and the package it names. Run: java stubs/UpdateHost.java <folder> [port]
// (port 8091 by default, the address in R.array.update_hosts). Binds 127.0.0.1 only.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class UpdateHost {
    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: java UpdateHost.java <folder> [port]");
            System.exit(2);
        }
        HttpServer server = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8091);
        System.out.println("UpdateHost serving " + args[0] + " on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts serving dir on 127.0.0.1:port (0 picks a free port); stop it with server.stop(0). */
    public static HttpServer start(File dir, int port) throws IOException {
        Path root = dir.toPath().toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                serve(root, exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void serve(Path root, HttpExchange exchange) throws IOException {
        if (!exchange.getRequestMethod().equals("GET")) {
            exchange.sendResponseHeaders(405, -1);
            return;
        }
        // The query (like ?t=...) is not part of the path; a path leaving the folder is not found.
        Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        if (!file.startsWith(root) || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type",
                file.toString().endsWith(".json") ? "application/json" : "application/octet-stream");
        exchange.sendResponseHeaders(200, Files.size(file));
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file, out);
        }
    }
}
