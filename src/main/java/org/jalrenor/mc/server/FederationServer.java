/*
 * Boots the service in a fixed order. Settings come from the bundled federation.properties,
 * optionally overlaid by a file. Next the PostgreSQL schema is applied. Jersey is then set up with
 * both resources, a federation client factory, the data source and the authorisation service.
 * Jetty serves it behind the Basic sign-in filter on the configured port. start returns the
 * running server, so its caller can join or stop it.
 */
package org.jalrenor.mc.server;

import jakarta.servlet.DispatcherType;
import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.ClientBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.EnumSet;
import java.util.Properties;

import javax.sql.DataSource;

import lombok.extern.slf4j.Slf4j;

import org.eclipse.jetty.ee10.servlet.FilterHolder;
import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;
import org.glassfish.hk2.utilities.binding.AbstractBinder;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.server.ServerProperties;
import org.glassfish.jersey.servlet.ServletContainer;
import org.jalrenor.mc.clients.federation.FederationClient;
import org.jalrenor.mc.federation.FederationFeatureBinder;
import org.jalrenor.mc.federation.pub.FederationPublicResource;
import org.jalrenor.mc.federation.ui.FederationUiResource;
import org.jalrenor.mc.serversecurity.BasicSignIn;
import org.jalrenor.mc.serversecurity.service.AuthorizationService;
import org.postgresql.ds.PGSimpleDataSource;

/**
 * Starts the federation setup service: the HTTP server with both resources, the JPD inventory in
 * PostgreSQL and the sign-in.
 */
@Slf4j
public final class FederationServer {

    /**
     * The class has only static entry points.
     */
    private FederationServer() {
    }

    /**
     * Takes an optional settings file whose entries override the shipped federation.properties.
     */
    public static void main(String[] args) throws Exception {
        // A later load overwrites keys already present, so a file entry replaces the shipped
        // default while keys the file does not mention keep theirs.
        Properties settings = defaultSettings();
        if (args.length > 0) {
            try (Reader reader = Files.newBufferedReader(Path.of(args[0]))) {
                settings.load(reader);
            }
        }
        Server server = start(settings);
        log.info("Federation setup service listening on {}", server.getURI());
        // Blocks main until the server stops.
        server.join();
    }

    public static Properties defaultSettings() throws IOException {
        Properties settings = new Properties();
        // If the classpath resource is missing, the stream is null and load throws
        // NullPointerException.
        try (InputStream in = FederationServer.class.getResourceAsStream("/federation.properties")) {
            settings.load(in);
        }
        return settings;
    }

    public static Server start(Properties settings) throws Exception {
        PGSimpleDataSource dataSource = new PGSimpleDataSource();
        // The data source only records these settings; no connection is made until applySchema.
        dataSource.setURL(settings.getProperty("db.url"));
        dataSource.setUser(settings.getProperty("db.user"));
        dataSource.setPassword(settings.getProperty("db.password"));
        // The schema runs before the HTTP server exists, so an unreachable database or a failing
        // script stops startup before any request can arrive.
        applySchema(dataSource);

        // One shared JAX-RS client; every FederationClient made by the factory below reuses it.
        Client httpClient = ClientBuilder.newClient();
        // BV_SEND_ERROR_IN_RESPONSE puts bean-validation errors in the response body.
        // RESPONSE_SET_STATUS_OVER_SEND_ERROR sets error statuses directly on the servlet response
        // rather than through sendError, so the body built by ClientErrorMessageMapper reaches the
        // caller.
        ResourceConfig resources = new ResourceConfig(FederationPublicResource.class, FederationUiResource.class)
                .property(ServerProperties.BV_SEND_ERROR_IN_RESPONSE, true)
                .property(ServerProperties.RESPONSE_SET_STATUS_OVER_SEND_ERROR, true)
                .register(ClientErrorMessageMapper.class)
                .register(new FederationFeatureBinder(baseUrl -> new FederationClient(httpClient, baseUrl)))
                .register(new AbstractBinder() {
                    @Override
                    protected void configure() {
                        // The data source built above is the single instance injected wherever a
                        // resource asks for DataSource.
                        bind(dataSource).to(DataSource.class);
                        // One AuthorizationService instance serves all requests.
                        bind(new AuthorizationService()).to(AuthorizationService.class);
                    }
                });

        ServletContextHandler context = new ServletContextHandler("/");
        context.addFilter(new FilterHolder(BasicSignIn.filter(
                        settings.getProperty("admin.name"), settings.getProperty("admin.password"))),
                "/*", EnumSet.of(DispatcherType.REQUEST));
        // Jersey handles every path under the root context.
        context.addServlet(new ServletHolder(new ServletContainer(resources)), "/*");

        // parseInt throws NumberFormatException when server.port is missing or not a number,
        // before anything listens.
        Server server = new Server(Integer.parseInt(settings.getProperty("server.port")));
        server.setHandler(context);
        // Binds the port and starts serving; if this throws, main gets the exception.
        server.start();
        return server;
    }

    private static void applySchema(DataSource dataSource) throws IOException, SQLException {
        String schema;
        try (InputStream in = FederationServer.class.getResourceAsStream("/schema.sql")) {
            // The whole script is read as one string and sent in a single execute, which
            // PostgreSQL's driver accepts even with several semicolon-separated statements.
            schema = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Both the connection and the statement close after the script runs, even when it fails.
        try (Connection connection = dataSource.getConnection(); Statement statement = connection.createStatement()) {
            statement.execute(schema);
        }
    }
}
