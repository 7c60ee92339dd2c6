// Stand-in for the remote platform deployments (JPDs), which cannot be had here: see the class comment.
package org.jalrenor.mc.stubs;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the remote platform deployments (JPDs), which can't be had here. One HTTP server
 * serves every JPD of stubs/jpds.json under its own base path ({@code /<name>/}) and answers the
 * calls of FederationClient under {@code /<name>/federation}:
 * <ul>
 * <li>GET and PUT {@code config}: the JPD's federation config, kept in memory, at first an empty
 * federation;</li>
 * <li>GET {@code trust?url=<access URL>}: whether the JPD at that access URL trusts this one, as
 * the data file says;</li>
 * <li>POST {@code sync/<server name>}: a full sync, accepted only for an outbound server of the
 * stored config.</li>
 * </ul>
 * Start it with {@code mvn -q test-compile exec:java -Dexec.classpathScope=test
 * -Dexec.mainClass=org.jalrenor.mc.stubs.JpdStub}.
 */
public final class JpdStub {

    private static final ObjectMapper JSON = new ObjectMapper();

    private final Map<String, List<String>> trusts;
    private final Map<String, JsonNode> configs = new ConcurrentHashMap<>();
    private final HttpServer server;

    public JpdStub(Path dataFile) throws IOException {
        JsonNode data = JSON.readTree(dataFile.toFile());
        trusts = JSON.convertValue(data.get("trusts"), new TypeReference<Map<String, List<String>>>() { });
        trusts.keySet().forEach(name -> configs.put(name, JSON.createObjectNode().set("federation", JSON.createObjectNode())));
        server = HttpServer.create(new InetSocketAddress(data.get("port").asInt()), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        JpdStub stub = new JpdStub(Path.of(args.length > 0 ? args[0] : "stubs/jpds.json"));
        System.out.println("JPD stand-in serving " + stub.trusts.keySet() + " on port " + stub.server.getAddress().getPort());
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            // /<jpd>/federation/<action>[/<argument>]
            String[] parts = exchange.getRequestURI().getPath().split("/", 5);
            String jpd = parts.length > 1 ? parts[1] : "";
            if (parts.length < 4 || !configs.containsKey(jpd) || !parts[2].equals("federation")) {
                error(exchange, 404, "No such JPD resource " + exchange.getRequestURI().getPath());
                return;
            }
            String method = exchange.getRequestMethod();
            String action = parts[3];
            if (action.equals("config") && method.equals("GET")) {
                send(exchange, 200, configs.get(jpd));
            } else if (action.equals("config") && method.equals("PUT")) {
                configs.put(jpd, JSON.readTree(exchange.getRequestBody()));
                exchange.sendResponseHeaders(204, -1);
            } else if (action.equals("trust") && method.equals("GET")) {
                send(exchange, 200, JSON.valueToTree(trusts(accessUrlOwner(exchange.getRequestURI()), jpd)));
            } else if (action.equals("sync") && method.equals("POST") && parts.length == 5) {
                sync(exchange, jpd, parts[4]);
            } else {
                error(exchange, 405, method + " " + action + " is not served");
            }
        }
    }

    /**
     * The name of the JPD whose access URL ({@code <base URL>access}) is given as the url query
     * parameter.
     */
    private static String accessUrlOwner(URI request) {
        String query = request.getRawQuery() == null ? "" : request.getRawQuery();
        for (String parameter : query.split("&")) {
            if (parameter.startsWith("url=")) {
                String path = URI.create(URLDecoder.decode(parameter.substring(4), StandardCharsets.UTF_8)).getPath();
                String[] segments = path.split("/");
                return segments.length == 3 && segments[2].equals("access") ? segments[1] : null;
            }
        }
        return null;
    }

    private boolean trusts(String truster, String trusted) {
        return truster != null && trusts.getOrDefault(truster, List.of()).contains(trusted);
    }

    private void sync(HttpExchange exchange, String jpd, String serverName) throws IOException {
        for (JsonNode server : configs.get(jpd).path("federation").path("outbound").path("servers")) {
            if (server.path("name").asText().equals(serverName)) {
                exchange.sendResponseHeaders(202, -1);
                return;
            }
        }
        error(exchange, 404, "No outbound server named " + serverName);
    }

    private static void error(HttpExchange exchange, int status, String message) throws IOException {
        send(exchange, status, JSON.createObjectNode().set("errors", JSON.createArrayNode()
                .add(JSON.createObjectNode().put("code", String.valueOf(status)).put("message", message))));
    }

    private static void send(HttpExchange exchange, int status, JsonNode body) throws IOException {
        byte[] bytes = JSON.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
