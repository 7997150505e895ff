// Stand-in for the app's web API, reached as an HTTP proxy (the app's requests name its hosts):
// it serves the version file it holds and, as a licence server, refuses every invite code.
// Start: java stubs/server/apiserver/ApiServer.java [port, 8099] [version file, stubs/server/version.json]
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Vector;

public class ApiServer {
    /** Each request served, as "METHOD uri body". */
    public static final List<String> s_requests = new Vector<>();

    public static HttpServer start(int port, final String versionJson) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/dict/config/version.json", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                reply(exchange, versionJson);
            }
        });
        server.createContext("/api/invite-code/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                reply(exchange, "{\"retcode\": 1, \"msg\": \"清潔碼無效\"}");
            }
        });
        server.start();
        return server;
    }

    static void reply(HttpExchange exchange, String json) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String request = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body;
        s_requests.add(request);
        System.out.println(request);
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        String file = args.length > 1 ? args[1] : "stubs/server/version.json";
        start(port, new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        System.out.println("API stand-in on 127.0.0.1:" + port);
    }
}
