// Stand-in for the app's backend: a small JDK HTTP server. GET serves the files under
// stubs/backend/data ("/config" -> data/config.json), with "$BASE/" in text files replaced by
// this server's own address. POST, PUT and PATCH are recorded; a registered route answers them,
// else the reply is "{}".
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public final class BackendServer {
    /** One request that the server received. */
    public record Request(String method, String path, Map<String, List<String>> headers, byte[] body) {
        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** Answers a request: returns the status and the reply body. */
    public interface Route {
        Reply handle(Request request);
    }

    public record Reply(int status, String body) {}

    public final List<Request> received = new CopyOnWriteArrayList<>();
    public final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final File dataDir;
    private final HttpServer server;

    private BackendServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        UserAccounts.register(this);
        server.start();
    }

    /** Starts the server on [port] (0: a free port) with the data files in stubs/backend/data. */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port, new File(System.getProperty("backend.data", "stubs/backend/data")));
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://localhost:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The requests received on [path], oldest first. */
    public List<Request> requests(String path) {
        return received.stream().filter(r -> r.path().equals(path)).toList();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        Request request = new Request(exchange.getRequestMethod(), path, Map.copyOf(exchange.getRequestHeaders()), body);
        received.add(request);
        Route route = routes.get(request.method() + " " + path);
        if (route != null) {
            Reply reply = route.handle(request);
            send(exchange, reply.status(), "application/json", reply.body().getBytes(StandardCharsets.UTF_8));
        } else if (request.method().equals("GET")) {
            serveFile(exchange, path);
        } else {
            send(exchange, 200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
        }
    }

    private void serveFile(HttpExchange exchange, String path) throws IOException {
        File file = new File(dataDir, path);
        if (!file.isFile()) file = new File(dataDir, path + ".json");
        if (path.contains("..") || !file.isFile()) {
            send(exchange, 404, "application/json", "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = file.getName();
        String type = name.endsWith(".json") ? "application/json" : name.endsWith(".wav") ? "audio/wav"
                : name.endsWith(".png") ? "image/png" : name.endsWith(".html") ? "text/html" : "application/octet-stream";
        byte[] bytes = Files.readAllBytes(file.toPath());
        if (type.startsWith("application/json") || type.startsWith("text/")) {
            bytes = new String(bytes, StandardCharsets.UTF_8).replace("$BASE/", baseUrl()).getBytes(StandardCharsets.UTF_8);
        }
        send(exchange, 200, type, bytes);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in listening on " + server.baseUrl());
    }
}
