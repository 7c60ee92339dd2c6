package org.jalrenor.mc.server;

import jakarta.ws.rs.ClientErrorException;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.ext.ExceptionMapper;

/**
 * Answers a client error (400, 404, 410, ...) with its status, and with its message as the body
 * when it carries none.
 */
class ClientErrorMessageMapper implements ExceptionMapper<ClientErrorException> {

    @Override
    public Response toResponse(ClientErrorException exception) {
        Response response = exception.getResponse();
        if (response.hasEntity() || exception.getMessage() == null) {
            return response;
        }
        return Response.fromResponse(response).entity(exception.getMessage()).type(MediaType.TEXT_PLAIN).build();
    }
}
