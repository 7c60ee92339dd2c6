package org.jalrenor.mc.clients.federation;

import jakarta.ws.rs.ProcessingException;
import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.Entity;
import jakarta.ws.rs.client.WebTarget;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.net.URL;

import org.jalrenor.access.client.AccessClientHttpException;
import org.jalrenor.access.client.model.ErrorsModel;
import org.jalrenor.mc.clients.JpdBaseUrl;

/**
 * The client of one JPD's federation API, under {@code <base URL>/federation}. An answer that is
 * not 2xx throws AccessClientHttpException with its status and error body.
 */
public class FederationClient {

    private final WebTarget federation;

    public FederationClient(Client client, JpdBaseUrl jpdBaseUrl) {
        this.federation = client.target(jpdBaseUrl.getRawValue()).path("federation");
    }

    public FederationConfigDto pullFederationConfig() {
        return read(federation.path("config").request(MediaType.APPLICATION_JSON).get(), FederationConfigDto.class);
    }

    public void pushFederationConfig(FederationConfigDto config) {
        read(federation.path("config").request(MediaType.APPLICATION_JSON).put(Entity.json(config)), Void.class);
    }

    /**
     * Asks the JPD whether the JPD at the given access URL trusts it.
     */
    public boolean checkTrustworthyFor(URL accessUrl) {
        return read(federation.path("trust").queryParam("url", accessUrl.toString())
                .request(MediaType.APPLICATION_JSON).get(), Boolean.class);
    }

    /**
     * Asks the JPD for a full sync of its outbound server with the given name.
     */
    public void invokeFullSync(String serverName) {
        read(federation.path("sync").path(serverName).request(MediaType.APPLICATION_JSON).post(Entity.json("{}")), Void.class);
    }

    private static <T> T read(Response response, Class<T> type) {
        try (response) {
            if (response.getStatusInfo().getFamily() != Response.Status.Family.SUCCESSFUL) {
                throw new AccessClientHttpException(response.getStatus(), readErrors(response));
            }
            return type == Void.class ? null : response.readEntity(type);
        }
    }

    private static ErrorsModel readErrors(Response response) {
        try {
            return response.hasEntity() ? response.readEntity(ErrorsModel.class) : null;
        } catch (ProcessingException e) {
            return null;
        }
    }
}
