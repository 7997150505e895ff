// Stand-in for the app's web API, reached as an HTTP proxy (the app's requests name its hosts):
// it serves the version file it holds and, as a licence server, refuses every invite code.
// HTTPS requests come through CONNECT on the next port and meet the certificate of
// stubs/server/apiserver.p12 (password changeit), which the app's JVM trusts as its trust store.
// Start: java stubs/server/apiserver/ApiServer.java [port, 8099] [version file, stubs/server/version.json]
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.List;
import java.util.Vector;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Both the plain server from start and the TLS one from startTls register the same two contexts
 * through serve, and each handler goes to reply, which logs the request to s_requests and standard
 * output, then answers 200 with fixed JSON whatever the method or body. startTls puts its
 * HttpsServer on a free port and forwards each CONNECT arriving on the tunnel socket to it through
 * two pipe threads; closing that socket ends the accept loop, which then stops the HttpsServer.
 */
public class ApiServer {
    /** Each request served, as "METHOD uri body". */
    public static final List<String> s_requests = new Vector<>();

    public static HttpServer start(int port, final String versionJson) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        serve(server, versionJson);
        return server;
    }

    /**
     * The same API over TLS, reached through CONNECT on tunnelPort (the app's https.proxyPort).
     * Closing the returned socket stops it.
     */
    public static ServerSocket startTls(int tunnelPort, String versionJson, String keyStore) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        final HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        serve(https, versionJson);
        final ServerSocket tunnel = new ServerSocket(tunnelPort, 50, InetAddress.getByName("127.0.0.1"));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        tunnel(tunnel.accept(), https.getAddress().getPort());
                    }
                } catch (IOException closed) {
                    https.stop(0);
                }
            }
        }).start();
        return tunnel;
    }

    /** Reads the CONNECT request, then passes the bytes both ways between the client and target. */
    static void tunnel(Socket client, int target) throws IOException {
        InputStream in = client.getInputStream();
        StringBuilder head = new StringBuilder();
        int b;
        while (!head.toString().endsWith("\r\n\r\n") && (b = in.read()) != -1) {
            head.append((char) b);
        }
        Socket server = new Socket("127.0.0.1", target);
        client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        pipe(client, server);
        pipe(server, client);
    }

    static void pipe(final Socket from, final Socket to) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    from.getInputStream().transferTo(to.getOutputStream());
                } catch (IOException ended) {
                }
                try {
                    from.close();
                    to.close();
                } catch (IOException ignored) {
                }
            }
        }).start();
    }

    static void serve(HttpServer server, final String versionJson) {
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
    }

    static void reply(HttpExchange exchange, String json) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String https = exchange instanceof HttpsExchange ? "https://" + exchange.getRequestHeaders().getFirst("Host") : "";
        String request = exchange.getRequestMethod() + " " + https + exchange.getRequestURI() + " " + body;
        s_requests.add(request);
        System.out.println(request);
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        String file = args.length > 1 ? args[1] : "stubs/server/version.json";
        String versionJson = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
        start(port, versionJson);
        startTls(port + 1, versionJson, "stubs/server/apiserver.p12");
        System.out.println("API stand-in on 127.0.0.1:" + port + ", HTTPS through 127.0.0.1:" + (port + 1));
    }
}
