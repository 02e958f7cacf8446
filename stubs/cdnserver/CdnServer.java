// Stand-in for the maker's CDN server (download.example) that serves the app-notification list
// CdnRefreshTask fetches. Serves the JSON file it is given at /Rel/SDK/IUD/notification_promote.json,
// read afresh on every request. Start it with:
//   java stubs/cdnserver/CdnServer.java path/to/notification_promote.json [port, default 8080]
// The app's "cdn_url" setting (debug options; default http://localhost:8080/...) points at it.
package cdnserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class CdnServer {
    public static final String PATH = "/Rel/SDK/IUD/notification_promote.json";

    private CdnServer() {
    }

    /** Starts serving {@code jsonFile}; port 0 picks a free port (see getAddress()). */
    public static HttpServer start(final Path jsonFile, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body;
                int status;
                if (PATH.equals(exchange.getRequestURI().getPath()) && Files.isReadable(jsonFile)) {
                    body = Files.readAllBytes(jsonFile);
                    status = 200;
                    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                } else {
                    body = "not found".getBytes("UTF-8");
                    status = 404;
                }
                exchange.sendResponseHeaders(status, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: CdnServer <notification_promote.json> [port]");
            System.exit(2);
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        HttpServer server = start(Paths.get(args[0]), port);
        System.out.println("Serving " + args[0] + " at http://localhost:"
                + server.getAddress().getPort() + PATH);
    }
}
