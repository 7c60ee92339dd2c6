package org.jalrenor.mc.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Base64;
import java.util.List;
import java.util.Properties;

import org.eclipse.jetty.server.Server;
import org.jalrenor.mc.stubs.JpdStub;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Test support: the service started as its main class starts it (once), the JPD stand-in fresh
 * for each test, and the test database emptied and filled with the sample rows for each test.
 */
public abstract class FederationServiceSupport {

    protected static final ObjectMapper JSON = new ObjectMapper();
    private static final HttpClient HTTP = HttpClient.newHttpClient();
    /**
     * Both fields stay null until the first startService. After that they are shared by every test
     * class in the JVM.
     */
    private static Properties settings;
    private static URI service;

    /**
     * Replaced before each test and stopped after it.
     */
    private JpdStub stub;

    /** A status with its body, parsed as JSON when it is JSON. */
    protected record Answer(int status, String text) {
        /**
         * Throws when the body is not JSON.
         */
        public JsonNode json() throws Exception {
            return JSON.readTree(text);
        }
    }

    @BeforeEach
    void startStandInAndFillDatabase() throws Exception {
        // Must come first, because sql reads the connection settings that this call loads.
        startService();
        stub = new JpdStub(Path.of("stubs/jpds.json"));
        // Emptying the tables first keeps the sample rows from being inserted twice.
        sql("TRUNCATE mc_jpd, mc_token, mc_service, mc_service_node, mc_custom_jpd_url, mc_jpd_license, mc_jpd_issue");
        // The whole script is sent in a single execute call.
        sql(Files.readString(Path.of("stubs/sample-jpds.sql")));
    }

    @AfterEach
    void stopStandIn() {
        stub.stop();
    }

    /**
     * The synchronized null check lets concurrently running test classes start only one server.
     */
    private static synchronized void startService() throws Exception {
        if (service == null) {
            settings = FederationServer.defaultSettings();
            // Port 0 lets the operating system choose a free port. The real port is then taken
            // from server.getURI().
            settings.setProperty("server.port", "0");
            Server server = FederationServer.start(settings);
            service = server.getURI();
        }
    }

    private static void sql(String statements) throws Exception {
        // Each call opens and closes its own connection.
        try (Connection connection = connect(); Statement statement = connection.createStatement()) {
            statement.execute(statements);
        }
    }

    private static Connection connect() throws Exception {
        return DriverManager.getConnection(settings.getProperty("db.url"),
                settings.getProperty("db.user"), settings.getProperty("db.password"));
    }

    protected static Answer call(String method, String path, String body, boolean admin) throws Exception {
        // The path is resolved relative to the service URI. Content-Type is always sent, even with
        // no body.
        HttpRequest.Builder request = HttpRequest.newBuilder(service.resolve(path))
                .header("Content-Type", "application/json")
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        if (admin) {
            String credentials = settings.getProperty("admin.name") + ":" + settings.getProperty("admin.password");
            // Basic authentication: "name:password" encoded as UTF-8, then Base64.
            request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
        }
        // The body is read as a string whatever the status, so 4xx and 5xx answers come back as an
        // Answer and do not throw.
        HttpResponse<String> response = HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString());
        return new Answer(response.statusCode(), response.body());
    }

    protected static Answer get(String path) throws Exception {
        return call("GET", path, null, true);
    }

    protected static Answer put(String path, String body) throws Exception {
        return call("PUT", path, body, true);
    }

    protected static Answer post(String path, String body) throws Exception {
        return call("POST", path, body, true);
    }

    /** The federation config that the stand-in holds for a JPD. */
    protected static JsonNode standInConfig(String jpd) throws Exception {
        return JSON.readTree(HTTP.send(HttpRequest.newBuilder(standInConfigUri(jpd)).build(),
                HttpResponse.BodyHandlers.ofString()).body());
    }

    /** Gives a JPD of the stand-in a federation config, as if it had been set up before. */
    protected static void seedStandIn(String jpd, String config) throws Exception {
        HTTP.send(HttpRequest.newBuilder(standInConfigUri(jpd)).PUT(HttpRequest.BodyPublishers.ofString(config)).build(),
                HttpResponse.BodyHandlers.discarding());
    }

    /** Points a sample JPD at a port where nothing answers. */
    protected static void makeUnreachable(int jpdKey) throws Exception {
        String url = "http://localhost:18081/jpd" + jpdKey + "/";
        try (Connection connection = connect()) {
            // Both tables store the JPD base URL, so both are rewritten.
            for (String update : List.of("UPDATE mc_jpd SET url = ? WHERE url = ?",
                    "UPDATE mc_token SET jpd_base_url = ? WHERE jpd_base_url = ?")) {
                try (PreparedStatement statement = connection.prepareStatement(update)) {
                    statement.setString(1, "http://localhost:1/");
                    statement.setString(2, url);
                    statement.executeUpdate();
                }
            }
        }
    }

    private static URI standInConfigUri(String jpd) {
        return URI.create("http://localhost:18081/" + jpd + "/federation/config");
    }
}
